/*
 * Parses a media description with SAX into a full MediaList. Each image, audio or map element
 * appends a new MediaItem of the matching kind, and the url and localname texts that follow are
 * written into the most recently added item. The totalsize and totalsizemap texts are stored on
 * the list itself. State flows as startElement sets the current tag and buffer, characters fills
 * the buffer, and endElement stores the value and resets the tag, so url and localname must come
 * after their item's start tag.
 */
package com.daldetor.parser;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaHandler extends DefaultHandler {

	private enum Tags {
		media, info, totalsize, images, image, audio, url, localname, no_state, map, totalsizemap
	};

	private Tags tagActual = null;
	private StringBuffer valor;
	private MediaList mediaList;
	
	public MediaHandler () {
		super();
		this.mediaList = new MediaList();		
	}
	
	public MediaList getMedia() {
		return this.mediaList;
	}
	
	private Tags getTag(final String tag) {
		return Tags.valueOf(tag);
	}

	@Override
	public void setDocumentLocator(final Locator loc) {
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void processingInstruction(final String destino, final String datos) {
	}

	@Override
	public void startPrefixMapping(final String prefijo, final String uri) {
	}

	@Override
	public void endPrefixMapping(final String prefijo) {
	}

	@Override
	public void startElement(final String espacioNombres, final String nomLocal,
			final String nomCompleto, final Attributes atrs) {

		tagActual = this.getTag(nomCompleto);

		switch (tagActual) {
			case totalsize:
			case url:
			case localname:
			case totalsizemap:
				// A new buffer per text tag keeps one tag's text from leaking into the next.
				valor = new StringBuffer();
				break;
			case image:
				// Items are created at the start tag with only their kind set; url and localname
				// are filled in later through getLastMediaItem.
				mediaList.addMediaItem(MediaItem.IMAGE_FILE);
				break;
			case audio:
				mediaList.addMediaItem(MediaItem.AUDIO_FILE);
				break;
			case map:
				mediaList.addMediaItem(MediaItem.MAP_FILE);
				break;
		}
	}

	@Override
	public void endElement(final String espacio, final String nomLocal,
			final String nomCompleto) {

		// The value is built at every end tag, including structural ones, but is only used by the
		// text-tag cases below.
		String value = valor.toString();
		if (value.contains("\n")) {
			value = value.replaceAll("\n", "");
		}
		
		switch (tagActual) {
			case totalsize:
				mediaList.setTotalSize(value);
				break;

			case url:
				// getLastMediaItem throws NoSuchElementException if a url appears before any
				// image, audio or map element has been opened.
				mediaList.getLastMediaItem().setUrlImage(value);
				break;

			case localname:
				// Setting the local name also refreshes the item's mime type from that name.
				mediaList.getLastMediaItem().setLocalNameImage(value);
				break;
				
			case totalsizemap:
				mediaList.setTotalSizeMap(value);
				break;	
				
		}
		tagActual = Tags.no_state;
	}

	@Override
	public void characters(final char[] ch, final int inicio, final int longitud) {

		// SAX may split one text node into several calls, so each chunk is appended to the current
		// buffer.
		switch (tagActual) {

			case totalsize:
				valor.append(ch, inicio, longitud);
				break;
				
			case url:
				valor.append(ch, inicio, longitud);
				break;
				
			case localname:
				valor.append(ch, inicio, longitud);
				break;
			case totalsizemap:
				valor.append(ch, inicio, longitud);
				break;
		}
	}

	@Override
	public void ignorableWhitespace(final char[] ch, final int comienzo,
			final int fin) {
	}
	
	@Override
	public void skippedEntity(final String nombre) {
	}
	
	@Override
	public void error(final SAXParseException exc) throws SAXException {
		this.mostrarError(exc, "Se encontro un error");
	}

	@Override
	public void fatalError(final SAXParseException exc) throws SAXException {
		this.mostrarError(exc, "Se encontro un error fatal");
	}
	
	/**
	 * Logs line, system id and message at debug level, then throws a SAXException holding only the
	 * notice, which stops the parse.
	 */
	private void mostrarError(final SAXParseException exc, final String aviso)
			throws SAXException {

		Log.d("mostrarError", aviso + ".  Linea:    " + exc.getLineNumber());
		Log.d("mostrarError", "URI:     " + exc.getSystemId());
		Log.d("mostrarError", "Mensaje: " + exc.getMessage());
		throw new SAXException(aviso);
	}
}
