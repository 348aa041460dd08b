/*
 * Builds a FilteredMediaList from a SAX parse of an XML document. Opening an image, audio or map
 * element appends an empty item of type 0, 1 or 2 to the matching list, sets that list's download
 * flag and makes the element the current parent. Leaf elements start a fresh text buffer that
 * characters fills, and endElement stores the text on the list or on the last item of the current
 * parent's list. tagActual, currentParent and valor carry this state between callbacks, so one
 * handler serves one document, read afterwards through getMedia.
 */
package com.daldetor.parser;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class FilteredMediaHandler extends DefaultHandler {
	private Tags tagActual = null;
	private Tags currentParent = null;
	private FilteredMediaList mediaList = new FilteredMediaList();
	private StringBuffer valor;

	private Tags getTag(final String localName) {
		return Tags.valueOf(localName);
	}

	public FilteredMediaList getMedia() {
		return this.mediaList;
	}

	@Override
	public void setDocumentLocator(Locator loc) {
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
	public void startElement(final String espacioNombres,
			final String nomLocal, final String nomCompleto,
			final Attributes atrs) {
		// Elements are matched by qualified name through Tags.valueOf, so any name not declared in
		// Tags throws IllegalArgumentException and ends the parse.
		tagActual = getTag(nomCompleto);
		switch(tagActual) {
			case totalsize:
			case url:
			case localname:
			case totalsizemap:
			case totalsizeaudio:
			case lang:	
				valor = new StringBuffer();
				break;
			case image:
				if (!mediaList.isImagesToDownload()) mediaList.setImagesToDownload(true);
				// currentParent stays set until the next image, audio or map opens; closing the
				// parent does not clear it.
				currentParent = this.getTag(nomCompleto);
				mediaList.addImageItem(0);
				break;
			case audio:
				if (!mediaList.isAudiosToDownload()) mediaList.setAudiosToDownload(true);
				currentParent = this.getTag(nomCompleto);
				mediaList.addAudioItem(1);
				break;
			case map:
				if (!mediaList.isMapsToDownload()) mediaList.setMapsToDownload(true);
				currentParent = this.getTag(nomCompleto);
				mediaList.addMapItem(2);
				break;
		}
	}

	@Override
	public void endElement(final String espacio, final String nomLocal,
			final String nomCompleto) {
		// Only line feeds are removed; spaces and carriage returns are kept. Example: "a.jpg\n"
		// becomes "a.jpg".
		String value = valor.toString();
		if (value.contains("\n")) {
			value = value.replaceAll("\n", "");
		}

		// Uses the last opened tag, not the closing one; it is cleared after each closing tag, so
		// a parent's closing tag does not re-apply the last child's value.
		switch(tagActual) {
			case totalsize:
				mediaList.setTotalSizeImages(value);
				break;
			// Example: <image><url>x</url></image> appends an image item when image opens, then
			// sets that item's URL to x when url closes.
			case url:
				if (currentParent != null) {
					switch(currentParent) {
						case image:
							mediaList.getLastImageItem().setUrlImage(value);
							break;
						case audio:
							mediaList.getLastAudioItem().setUrlImage(value);
							break;
						case map:
							mediaList.getLastMapItem().setUrlImage(value);
							break;
					}
				}
				break;
			case localname:
				if (currentParent != null) {
					switch(currentParent) {
						case image:
							mediaList.getLastImageItem().setLocalNameImage(value);
							break;
						case audio:
							mediaList.getLastAudioItem().setLocalNameImage(value);
							break;
						case map:
							mediaList.getLastMapItem().setLocalNameImage(value);
							break;
					}	
				}
				break;
			case totalsizemap:
				mediaList.setTotalSizeMap(value);
				break;
			case totalsizeaudio:
				mediaList.setTotalSizeAudios(value);
				break;
			case lang:
				// lang is always written to the last audio item, whatever the current parent.
				mediaList.getLastAudioItem().setAudioLang(value);
				break;
		}
		// The reset also stops characters from collecting text that lies between elements.
		tagActual = Tags.no_state;
	}

	@Override
	public void characters(final char[] ch, final int inicio, final int longitud) {
		// Text is kept only while a leaf tag is open; chunks from several calls are joined in the
		// buffer.
		switch (tagActual) {
			case totalsize:
			case url:
			case localname:
			case totalsizemap:
			case totalsizeaudio:
			case lang:
				valor.append(ch, inicio, longitud);
				break;
		}
	}

	@Override
	public void ignorableWhitespace(final char[] ch, final int comienzo, final int fin) {
	}

	@Override
	public void skippedEntity(final String nombre) {
	}

	/**
	 * Recoverable errors are treated like fatal ones, so both abort the parse.
	 */
	@Override
	public void error(SAXParseException exc) throws SAXException {
		mostrarError(exc, "Se encontro un error");
	}

	@Override
	public void fatalError(SAXParseException exc) throws SAXException {
		mostrarError(exc, "Se encontro un error fatal");
	}

	private void mostrarError(SAXParseException exc, String aviso)
			throws SAXException {
		Log.d("mostrarError",
				aviso + ".  Linea:    " + exc.getLineNumber());
		Log.d("mostrarError", "URI:     " + exc.getSystemId());
		Log.d("mostrarError", "Mensaje: " + exc.getMessage());
		// The thrown exception carries only the notice text; position and message go to the debug
		// log.
		throw new SAXException(aviso);
	}

	/**
	 * Constant names must match element names exactly, case included; media, info and images get
	 * no handling but must exist so valueOf accepts them.
	 */
	private enum Tags {
		media, info, totalsize,
		images, image, audio, url, localname, no_state,
		map, totalsizemap,
		totalsizeaudio, lang;
	}

}
