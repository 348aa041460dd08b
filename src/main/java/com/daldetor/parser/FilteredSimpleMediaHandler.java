/*
 * Parses a media description with SAX and keeps only summary facts in a FilteredMediaList created
 * by the constructor: three total-size texts (images, maps, audio) and flags saying whether any
 * image, audio or map element appeared. startElement records the current tag and opens a fresh
 * buffer for the size tags, characters appends text only while a size tag is current, and
 * endElement stores the buffered text with newlines removed and then resets the state. Item urls
 * and local names are not kept. Parse errors are logged and rethrown, so getMedia should be read
 * only after parsing ends.
 */
package com.daldetor.parser;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class FilteredSimpleMediaHandler extends DefaultHandler {

	private enum Tags {
		media, info, totalsize, images, image, audio, url, localname, no_state, map, totalsizemap, totalsizeaudio, lang
	};

	private Tags tagActual = null;
	private StringBuffer valor;
	private FilteredMediaList mediaList;
	
	public FilteredSimpleMediaHandler () {
		super();
		this.mediaList = new FilteredMediaList();		
	}
	
	public FilteredMediaList getMedia() {
		return this.mediaList;
	}
	
	/**
	 * Tags.valueOf matches names case-sensitively and throws IllegalArgumentException for any
	 * element name not in the enum, so an unexpected element makes the exception propagate out of
	 * startElement.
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

		// The qualified name is used for matching; the namespace and local name arguments are
		// ignored.
		tagActual = this.getTag(nomCompleto);

		switch (tagActual) {
		
			case totalsize:
			case totalsizemap:
			case totalsizeaudio:
				valor = new StringBuffer();
				break;
			case image:
				// The flag only ever goes from false to true, so it means "at least one image
				// element was seen", however many follow.
				if (!mediaList.isImagesToDownload()) {
					mediaList.setImagesToDownload(true);
				}
				break;
			case audio:
				if (!mediaList.isAudiosToDownload()) {
					mediaList.setAudiosToDownload(true);
				}
				break;
			case map:
				if (!mediaList.isMapsToDownload()) {
					mediaList.setMapsToDownload(true);
				}
				break;
		}
	}

	@Override
	public void endElement(final String espacio, final String nomLocal,
			final String nomCompleto) {

		String value;
		
		// tagActual is the last element started, not the one ending: for <totalsize>12</totalsize>
		// the text is stored at its own end tag, while a parent's end tag finds no_state and
		// stores nothing.
		switch (tagActual) {
			case totalsize:
				value = valor.toString();
				// Only newline characters are removed; spaces and tabs stay, so "\n  512\n" is
				// stored as "  512".
				if (value.contains("\n")) {
					value = value.replaceAll("\n", "");
				}
				mediaList.setTotalSizeImages(value);
				break;

			case totalsizemap:
				value = valor.toString();
				if (value.contains("\n")) {
					value = value.replaceAll("\n", "");
				}
				mediaList.setTotalSizeMap(value);
				break;	
			case totalsizeaudio:
				value = valor.toString();
				if (value.contains("\n")) {
					value = value.replaceAll("\n", "");
				}
				mediaList.setTotalSizeAudios(value);
				break;	
		}
		// Resetting here makes characters ignore text that comes after a closing tag, such as
		// whitespace between sibling elements.
		tagActual = Tags.no_state;
	}

	@Override
	public void characters(final char[] ch, final int inicio, final int longitud) {

		// SAX may deliver one text node in several chunks, so the chunks are appended to the
		// buffer rather than assigned.
		switch (tagActual) {

			case totalsize:
				valor.append(ch, inicio, longitud);
				break;
			case totalsizemap:
				valor.append(ch, inicio, longitud);
				break;
			case totalsizeaudio:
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
	 * Logs the line, system id and message at debug level, then throws a new SAXException carrying
	 * only the notice text, so the original details reach callers only through the log.
	 */
	private void mostrarError(final SAXParseException exc, final String aviso)
			throws SAXException {

		Log.d("mostrarError", aviso + ".  Linea:    " + exc.getLineNumber());
		Log.d("mostrarError", "URI:     " + exc.getSystemId());
		Log.d("mostrarError", "Mensaje: " + exc.getMessage());
		throw new SAXException(aviso);
	}
}
