#!/bin/sh
# Unpacks the Android libraries Maven copied to target/libs, builds the bundled guide database
# from its SQL and runs Debian's aapt over the app's and the libraries' resources, giving the R
# classes (target/generated-sources/r) and the resource apk Robolectric loads (target/resources.ap_).
set -e
cd "$(dirname "$0")"
T=target
L=$T/libs
for n in abs ptr fb sup monitor; do
  rm -rf $L/$n && mkdir -p $L/$n && (cd $L/$n && unzip -q ../$n.zip)
done
# PullToRefresh 2.1.1 lacks the header background setter the app calls (see stubs/README.md).
(cd $L/ptr && patch -s -p1 < ../../../stubs/pulltorefresh-header-background.patch)
mkdir -p $T/classes
for n in abs fb sup; do unzip -qo $L/$n/classes.jar -d $T/classes -x 'META-INF/*'; done

rm -rf $T/assets && mkdir -p $T/assets
cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/aguide.mp3 < src/main/sql/aguide.sql

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res \
  -S $L/abs/res -S $L/ptr/res -S $L/fb/res -S $L/sup/res -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.actionbarsherlock:com.handmark.pulltorefresh.library:com.facebook.android:com.sothree.slidinguppanel.library \
  -J $T/generated-sources/r -F $T/resources.ap_
# com.fennolin.guide.Manifest is one of the app's own sources: keep no second copy.
find $T/generated-sources/r -name Manifest.java -delete
