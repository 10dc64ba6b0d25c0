/*
 * Downloads the text at a URL and returns it as one string, or null if the URL is malformed or
 * reading fails.
 */
package com.ixvofen.booooly.xi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WebSourceXML {

	public String getWebSource(String _url)
	{
		URL url;
		BufferedReader source = null;
		try {
			url = new URL(_url);

			StringBuilder html = new StringBuilder();

			URLConnection conn = url.openConnection();
			source = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;
			// readLine drops line terminators, so the lines are joined with no separators in
			// between.
			while((line = source.readLine()) != null){
				html.append(line);
			}

			source.close();
			System.out.print(html.toString());
			return html.toString();
		} catch (MalformedURLException e) {
			// Errors are printed and execution falls through to the null return.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A failed read still closes the reader and its connection.
			if (source != null) try { source.close(); } catch (IOException e) { }
		}

		return null;
	}
}
