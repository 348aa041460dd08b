-- The guide database the app ships as the asset aguide.mp3 (build-android.sh builds it with
-- sqlite3). Tables and columns are those the app's SQL reads and writes; the rows are a small demo
-- guide in English and Spanish. user_version stays 0, so the first open runs the helper's empty
-- onCreate. No FOREIGN KEY clauses: the caches delete parent rows before their children.

CREATE TABLE language (_id INTEGER PRIMARY KEY, designator TEXT NOT NULL);
CREATE TABLE theme (_id INTEGER PRIMARY KEY, item_css TEXT, info_css TEXT);
CREATE TABLE guide (
  _id INTEGER PRIMARY KEY, api_id TEXT, default_language TEXT, fk_theme INTEGER,
  ads_enabled INTEGER, push_enabled INTEGER, encryption INTEGER, maps_enabled INTEGER,
  connexion_mode_enabled INTEGER, connexion_mode_default INTEGER, admob_key TEXT,
  google_maps_key TEXT, android_bundle_images INTEGER, hide_download_content INTEGER,
  html_url TEXT, browse_all_attractions INTEGER, background_color TEXT,
  primary_text_color TEXT, secondary_text_color TEXT, background_image_a_color INTEGER,
  icon_shape TEXT, bg_portrait TEXT, bg_landscape TEXT, base_url_games TEXT, mbtiles_path TEXT,
  img_size INTEGER, offline_map_size INTEGER, lastUpdatedFeatured INTEGER,
  lastUpdatedCategory INTEGER, lastUpdatedCatDetAll INTEGER, lastUpdatedAbout INTEGER);
CREATE TABLE localized_guide (fk_guide INTEGER, fk_language INTEGER, name TEXT, short_name TEXT);
CREATE TABLE category (
  _id INTEGER PRIMARY KEY, fk_category INTEGER, rank INTEGER, visible INTEGER, icon_url TEXT,
  icon_external_url TEXT, att_count INTEGER, subcategories_count INTEGER,
  lastUpdatedCatDet INTEGER, lastUpdatedSubcats INTEGER);
CREATE TABLE localized_category (fk_category INTEGER, fk_language INTEGER, name TEXT, description TEXT);
CREATE TABLE category_attraction (fk_category INTEGER, fk_attraction INTEGER, category_rank INTEGER, attraction_rank INTEGER);
CREATE TABLE attraction (
  _id INTEGER PRIMARY KEY, fk_attraction INTEGER, fk_category INTEGER, address TEXT, url TEXT,
  phone TEXT, mail TEXT, video_url TEXT, id_maps TEXT, show_icon INTEGER,
  bundle_prepopulate INTEGER, visible INTEGER, featured INTEGER, rank_featured INTEGER,
  lastUpdatedAttDet INTEGER, latitude REAL, longitude REAL);
CREATE TABLE localized_attraction (fk_attraction INTEGER, fk_language INTEGER, name TEXT, short_description TEXT, description TEXT);
CREATE TABLE image (_id INTEGER PRIMARY KEY, fk_attraction INTEGER, url TEXT, external_url TEXT, rank INTEGER, is_icon INTEGER);
CREATE TABLE map (_id INTEGER PRIMARY KEY, fk_attraction INTEGER, url TEXT, nivel INTEGER);
CREATE TABLE marker (fk_map INTEGER, fk_attraction INTEGER, x_offset INTEGER, y_offset INTEGER);
CREATE TABLE rate (_id INTEGER PRIMARY KEY, fk_attraction INTEGER, admission REAL, rank INTEGER);
CREATE TABLE localized_rate (fk_rate INTEGER, fk_language INTEGER, description TEXT);
CREATE TABLE schedule (_id INTEGER PRIMARY KEY, fk_attraction INTEGER, start_date TEXT, end_date TEXT);
CREATE TABLE schedule_line (
  fk_schedule INTEGER, monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER,
  friday INTEGER, saturday INTEGER, sunday INTEGER, start_hour TEXT, end_hour TEXT);
CREATE TABLE about (_id INTEGER PRIMARY KEY, rank INTEGER);
CREATE TABLE localized_about (fk_about INTEGER, fk_language INTEGER, title TEXT, text TEXT, url TEXT);
CREATE TABLE menu_item (_id INTEGER PRIMARY KEY, type TEXT, rank INTEGER, visible INTEGER);
CREATE TABLE localized_menu_item (_id INTEGER PRIMARY KEY, fk_menu_item INTEGER, fk_language INTEGER, label TEXT);
CREATE TABLE menu_item_icon (
  _id INTEGER PRIMARY KEY, fk_menu_item INTEGER, state TEXT, ldpi TEXT, mdpi TEXT, hdpi TEXT,
  xdpi TEXT, xxdpi TEXT);
CREATE TABLE panorama (fk_attraction INTEGER, panorama_side TEXT, url TEXT, external_url TEXT);
CREATE TABLE audio (_id INTEGER PRIMARY KEY, fk_attraction INTEGER, rank INTEGER, url TEXT, external_url TEXT, size INTEGER);
CREATE TABLE localized_audio (
  _id INTEGER PRIMARY KEY, fk_audio INTEGER, fk_language INTEGER, url TEXT, name TEXT,
  description TEXT, external_url TEXT, size INTEGER);
CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, time TEXT);

INSERT INTO language VALUES (1, 'en'), (2, 'es');
INSERT INTO theme VALUES (1,
  'body{font-family:sans-serif;color:#202020;background:#ffffff}',
  'body{font-family:serif;color:#202020;background:#fdf8ee}');
INSERT INTO guide VALUES (1, '1', 'en', 1, 0, 1, 0, 1, 1, 0, NULL, NULL, 0, 0, NULL, 1,
  '#FFFFFF', '#202020', '#606060', 1, 'rectangle', NULL, NULL, NULL, 'guide_map.zip', 0, 0, 0, 0, 0, 0);
INSERT INTO localized_guide VALUES (1, 1, 'Fennolin Old Town', 'Fennolin'),
  (1, 2, 'Casco antiguo de Fennolin', 'Fennolin');

-- Top-level categories (fk_category 0), one parent with two subcategories, the single-attraction
-- category 3, and the "all items" (16320) and "social" (15902) categories the menu opens.
INSERT INTO category VALUES
  (1, 0, 1, 1, NULL, NULL, 3, 0, 0, 0),
  (2, 0, 2, 1, NULL, NULL, 2, 2, 0, 0),
  (21, 2, 3, 1, NULL, NULL, 1, 0, 0, 0),
  (22, 2, 4, 1, NULL, NULL, 1, 0, 0, 0),
  (3, 0, 5, 1, NULL, NULL, 1, 0, 0, 0),
  (16320, 0, 6, 1, NULL, NULL, 5, 0, 0, 0),
  (15902, 0, 7, 1, NULL, NULL, 2, 0, 0, 0);
INSERT INTO localized_category VALUES
  (1, 1, 'Monuments', 'Walls, towers and squares'),
  (2, 1, 'Museums', 'Art and history collections'),
  (21, 1, 'Art museums', 'Paintings and sculpture'),
  (22, 1, 'History museums', 'The town through the ages'),
  (3, 1, 'Viewpoints', 'Views over the old town'),
  (16320, 1, 'All items', 'Every place in the guide'),
  (15902, 1, 'Social', 'Places to meet'),
  (1, 2, 'Monumentos', 'Murallas, torres y plazas'),
  (2, 2, 'Museos', 'Colecciones de arte e historia');

INSERT INTO attraction VALUES
  (101, 0, 0, '1 Wall Street', 'http://www.fennolin-town.example/walls', '+34 900 000 101',
   'walls@fennolin-town.example', 'http://www.youtube.com/watch?v=walls101', NULL, 1, 0, 1, 1, 1, 0,
   40.4168, -3.7038),
  (102, 0, 0, '2 Clock Square', NULL, '+34 900 000 102', NULL, NULL, NULL, 1, 0, 1, 1, 2, 0,
   40.4180, -3.7060),
  (103, 0, 0, '3 Tower Lane', NULL, NULL, NULL, NULL, NULL, 1, 0, 1, 0, 0, 0, 40.4150, -3.7010),
  (104, 0, 0, '4 Gallery Road', NULL, NULL, NULL, NULL, NULL, 1, 0, 1, 0, 0, 0, 40.4300, -3.6900),
  (105, 0, 0, '5 Archive Street', NULL, NULL, NULL, NULL, NULL, 1, 0, 1, 0, 0, 0, 40.4500, -3.6500),
  (106, 0, 0, '6 Hill Road', NULL, NULL, NULL, NULL, NULL, 1, 0, 1, 0, 0, 0, 40.5000, -3.6000),
  (107, 101, 1, 'North gate, 1 Wall Street', NULL, NULL, NULL, NULL, NULL, 1, 0, 1, 0, 0, 0, 40.4170, -3.7040),
  (109, 101, 1, 'West gate, 1 Wall Street', NULL, NULL, NULL, NULL, NULL, 1, 0, 1, 0, 0, 0, 40.4165, -3.7050);
INSERT INTO localized_attraction VALUES
  (101, 1, 'Town Walls', 'Medieval walls around the old town',
   '<p>The <b>town walls</b> were raised in the 12th century and still ring the old town.</p>'),
  (102, 1, 'Clock Square', 'The main square and its clock',
   '<p>The square has held the market since 1300.</p>'),
  (103, 1, 'Bell Tower', 'The tallest tower in town', '<p>Climb 200 steps to the bells.</p>'),
  (104, 1, 'Fine Arts Museum', 'Paintings of the region', '<p>Four rooms of local painting.</p>'),
  (105, 1, 'Town History Museum', 'Maps, coins and tools', '<p>From the first settlers to today.</p>'),
  (106, 1, 'Hill Viewpoint', 'The whole town at your feet', '<p>Best at sunset.</p>'),
  (107, 1, 'North Gate', 'The gate of the walls facing north', '<p>The oldest gate of the walls.</p>'),
  (109, 1, 'West Gate', 'The gate of the walls facing west', '<p>Rebuilt in 1850.</p>'),
  (101, 2, 'Murallas', 'Murallas medievales', '<p>Las murallas del siglo XII.</p>'),
  (102, 2, 'Plaza del Reloj', 'La plaza mayor', '<p>Mercado desde 1300.</p>');
INSERT INTO category_attraction VALUES
  (1, 101, 1, 1), (1, 102, 1, 2), (1, 103, 1, 3),
  (21, 104, 3, 1), (22, 105, 4, 1), (2, 104, 2, 1), (2, 105, 2, 2),
  (3, 106, 5, 1),
  (16320, 101, 6, 1), (16320, 102, 6, 2), (16320, 103, 6, 3), (16320, 104, 6, 4), (16320, 105, 6, 5),
  (15902, 102, 7, 1), (15902, 106, 7, 2);

INSERT INTO image (fk_attraction, url, external_url, rank, is_icon) VALUES
  (101, 'walls.png', 'http://media.fennolin-town.example/images/walls.png', 0, 1),
  (101, 'walls_1.png', 'http://media.fennolin-town.example/images/walls_1.png', 1, 0),
  (101, 'walls_2.png', 'http://media.fennolin-town.example/images/walls_2.png', 2, 0),
  (102, 'square.png', 'http://media.fennolin-town.example/images/square.png', 0, 1),
  (102, 'square_1.png', 'http://media.fennolin-town.example/images/square_1.png', 1, 0),
  (103, 'tower.png', 'http://media.fennolin-town.example/images/tower.png', 0, 1),
  (103, 'tower_1.png', 'http://media.fennolin-town.example/images/tower_1.png', 1, 0),
  (104, 'arts.png', 'http://media.fennolin-town.example/images/arts.png', 0, 1),
  (104, 'arts_1.png', 'http://media.fennolin-town.example/images/arts_1.png', 1, 0),
  (105, 'history.png', 'http://media.fennolin-town.example/images/history.png', 0, 1),
  (105, 'history_1.png', 'http://media.fennolin-town.example/images/history_1.png', 1, 0),
  (106, 'hill.png', 'http://media.fennolin-town.example/images/hill.png', 0, 1),
  (106, 'hill_1.png', 'http://media.fennolin-town.example/images/hill_1.png', 1, 0),
  (107, 'gate.png', 'http://media.fennolin-town.example/images/gate.png', 0, 1),
  (107, 'gate_1.png', 'http://media.fennolin-town.example/images/gate_1.png', 1, 0),
  (109, 'gate.png', 'http://media.fennolin-town.example/images/gate.png', 0, 1);

INSERT INTO rate VALUES (1, 101, 4.5, 1), (2, 101, 2.0, 2), (3, 104, 6.0, 1);
INSERT INTO localized_rate VALUES (1, 1, 'Adults'), (2, 1, 'Children'), (3, 1, 'General'),
  (1, 2, 'Adultos'), (2, 2, 'Niños');
INSERT INTO schedule VALUES (1, 101, '2020-01-01', NULL), (2, 104, '2020-01-01', NULL);
INSERT INTO schedule_line VALUES (1, 1, 1, 1, 1, 1, 0, 0, '10:00', '18:00'),
  (1, 0, 0, 0, 0, 0, 1, 1, '11:00', '14:00'), (2, 0, 1, 1, 1, 1, 1, 1, '09:30', '19:30');

INSERT INTO panorama VALUES
  (101, 'front', 'walls_front.png', 'http://media.fennolin-town.example/panorama/walls_front.png'),
  (101, 'back', 'walls_back.png', 'http://media.fennolin-town.example/panorama/walls_back.png'),
  (101, 'left', 'walls_left.png', 'http://media.fennolin-town.example/panorama/walls_left.png'),
  (101, 'right', 'walls_right.png', 'http://media.fennolin-town.example/panorama/walls_right.png'),
  (101, 'top', 'walls_top.png', 'http://media.fennolin-town.example/panorama/walls_top.png'),
  (101, 'bottom', 'walls_bottom.png', 'http://media.fennolin-town.example/panorama/walls_bottom.png');

INSERT INTO audio VALUES (1, 101, 1, 'walls_tour.mp3', 'http://media.fennolin-town.example/audio/walls_tour.mp3', 0);
INSERT INTO localized_audio VALUES
  (1, 1, 1, 'walls_tour.mp3', 'Walking the walls', 'A tour along the town walls',
   'http://media.fennolin-town.example/audio/walls_tour.mp3', 0);

INSERT INTO about VALUES (1, 1), (2, 2);
INSERT INTO localized_about VALUES
  (1, 1, 'Getting here', '<h1>Getting here</h1><p>Trains stop at the North Gate station. See <a href="lig://attraction/107">the North Gate</a>.</p>', NULL),
  (2, 1, 'Tourist office', NULL, 'http://www.fennolin-town.example/office');

INSERT INTO map VALUES (1, 0, 'map_old_town.png', 1), (2, 0, 'map_old_town_upper.png', 2),
  (3, 101, 'map_walls.png', 1);
INSERT INTO marker VALUES (1, 101, 120, 80), (1, 102, 200, 150), (2, 103, 60, 90), (3, 107, 50, 50);

INSERT INTO menu_item VALUES
  (1, 'attractions', 1, 1), (2, 'featured', 2, 1), (3, 'infos', 3, 1), (4, 'near_by', 4, 1),
  (5, 'favourites', 5, 1), (6, 'indoor_maps', 6, 1), (7, 'ar', 7, 1), (8, 'all_items', 8, 1),
  (9, 'social', 9, 1), (10, 'cart', 10, 1), (11, 'about', 11, 1), (12, 'top_comments', 12, 1),
  (13, 'profile', 13, 1), (14, 'calculator', 14, 1), (15, 'funny_photo', 15, 1);
INSERT INTO localized_menu_item (fk_menu_item, fk_language, label) VALUES
  (1, 1, 'Places'), (2, 1, 'Featured'), (3, 1, 'Information'), (4, 1, 'Near me'),
  (5, 1, 'Favourites'), (6, 1, 'Town maps'), (7, 1, 'Look around'), (8, 1, 'All places'),
  (9, 1, 'Social'), (10, 1, 'My cart'), (11, 1, 'About us'), (12, 1, 'Top comments'),
  (13, 1, 'My profile'), (14, 1, 'Ticket calculator'), (15, 1, 'Fun photo');

INSERT INTO notification (title, text, time) VALUES
  ('Welcome', 'The guide is ready to use offline', '01/06/2024 10:00'),
  ('Market day', 'Clock Square market opens on Saturday', '02/06/2024 09:00');
