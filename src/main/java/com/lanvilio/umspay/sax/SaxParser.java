/*
 * Runs an Android SAX parse of UTF-8 XML from a file path, an open stream or a string, and feeds
 * the events into the caller's DefaultHandler. Each method returns that same handler so its
 * results can be read from it. Invalid arguments skip parsing, and I/O and SAX errors are printed
 * rather than thrown, so the returned handler may hold partial results or none.
 */
package com.lanvilio.umspay.sax;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParser {

	public static String parserTag;

	public static final DefaultHandler parser(String persitFileName, DefaultHandler deHandler)

	{

		// A blank or whitespace-only path counts as missing, so no file is opened.
		boolean isCorrect = persitFileName != null && (!"".equals(persitFileName.trim())) && deHandler != null;

		if (isCorrect) {
			try {
				InputStream is = new FileInputStream(persitFileName);
				Xml.parse(is, Xml.Encoding.UTF_8, deHandler);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return deHandler;

	}

	public static final DefaultHandler parser(InputStream inputStream, DefaultHandler deHandler)

	{

		boolean isCorrect = inputStream != null && deHandler != null;

		if (isCorrect) {
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, deHandler);
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}

		return deHandler;

	}

	public static final DefaultHandler parserxml(String xml, DefaultHandler deHandler)

	{

		boolean isCorrect = xml != null && deHandler != null;

		if (isCorrect) {

			try {

				Xml.parse(xml, deHandler);
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return deHandler;

	}

}
