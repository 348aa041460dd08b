/*
 * Parses a media description with SAX and keeps only summary data in a MediaList: the totalsize
 * and totalsizemap texts and an imagesToDownload flag set when any image element appears. No
 * MediaItem is ever added, so the list stays empty, and audio and map elements are recognised but
 * otherwise ignored. startElement sets the current tag and buffer, characters fills the buffer,
 * and endElement stores the value and resets the tag to no_state.
 */
package com.daldetor.parser;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SimpleMediaHandler extends DefaultHandler {

	private enum Tags {
		media, info, totalsize, images, image, audio, url, localname, no_state, map, totalsizemap
	};

	private Tags tagActual = null;
	private StringBuffer valor;
	private MediaList mediaList;
	
	public SimpleMediaHandler () {
		super();
		this.mediaList = new MediaList();		
	}
	
	public MediaList getMedia() {
		return this.mediaList;
	}
	
	/**
	 * Tags.valueOf throws IllegalArgumentException for any element name outside the enum, and it
	 * is case-sensitive.
	 */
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
			case totalsizemap:
				valor = new StringBuffer();
				break;
			case image:
				// The flag is only set, never cleared, so it means at least one image element was
				// seen.
				if (!mediaList.isImagesToDownload()) {
					mediaList.setImagesToDownload(true);
				}
				break;
		}
	}

	@Override
	public void endElement(final String espacio, final String nomLocal,
			final String nomCompleto) {

		// Built at every end tag; only newlines are stripped, so surrounding spaces remain in the
		// stored size.
		String value = valor.toString();
		if (value.contains("\n")) {
			value = value.replaceAll("\n", "");
		}
		
		switch (tagActual) {
			case totalsize:
				mediaList.setTotalSize(value);
				break;

			case totalsizemap:
				mediaList.setTotalSizeMap(value);
				break;	
		}
		// After this, text between elements is ignored until the next size tag opens a new buffer.
		tagActual = Tags.no_state;
	}

	@Override
	public void characters(final char[] ch, final int inicio, final int longitud) {

		// Chunks are appended because SAX may split one text node across several calls.
		switch (tagActual) {

			case totalsize:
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
	 * Logs the parse position and message, then throws a SAXException with only the notice text,
	 * ending the parse.
	 */
	private void mostrarError(final SAXParseException exc, final String aviso)
			throws SAXException {

		Log.d("mostrarError", aviso + ".  Linea:    " + exc.getLineNumber());
		Log.d("mostrarError", "URI:     " + exc.getSystemId());
		Log.d("mostrarError", "Mensaje: " + exc.getMessage());
		throw new SAXException(aviso);
	}
}
