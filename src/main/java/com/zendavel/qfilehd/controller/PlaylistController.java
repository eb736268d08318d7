/*
 * Queries a media server's HTTP API for audio playlists, albums, artists, songs and playlist
 * contents, and keeps a playlist named "Recently Play List" up to date. Each request URL is built
 * from the session's host and sid and sent through ListController.getRequest. The XML reply is
 * parsed with DOM, and values are read from the children of each "data" element, or of "QDocRoot"
 * for the add/save reply. The recently played playlist ID lives in the shared static
 * SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID, where an empty string means not yet known.
 * getCurrentlyPlayedListID fills it by name lookup and addCurrentlyPlayedList fills it from a
 * successful reply. Listing methods return null on failure or when the reply has no data element.
 */
package com.zendavel.qfilehd.controller;

import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.PlayListItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_XMLParsingUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PlaylistController {

	/**
	 * Each mode string ends with a parameter name and '=', so getPlaylistItems appends the
	 * caller's value right after it; e.g. ALBUM with the encoded name "Best+Of" yields
	 * "&mode=album&album=Best+Of&from=gphone".
	 */
	private static String PLAYLIST_ITEM_MODE_ALL = "playlist&pl_id=";
	private static String PLAYLIST_ITEM_MODE_ALBUM = "album&album=";
	private static String PLAYLIST_ITEM_MODE_ARTIST = "artist&artist=";

	/**
	 * Resolving the ID may fetch the whole playlist list first. Returns false when no playlist
	 * with the exact name exists, when that fetch fails, or when the delete request throws.
	 */
	public static boolean deleteCurrentlyPlayedList(QCL_Session session) {
		String playlist_id = getCurrentlyPlayedListID(session);
		if (playlist_id != null)
			return delCurrentlyPlayedList(session, playlist_id);
		return false;
	}

	/**
	 * Uses the cached ID when non-empty. Otherwise it scans the server's playlists and caches the
	 * ID of the first one whose name matches exactly. Nothing is cached when the fetch fails or no
	 * name matches.
	 */
	public static String getCurrentlyPlayedListID(QCL_Session session) {
		if (SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID.equals("")) {
			ArrayList<PlayListItem> list = getAllPlaylist(session);
			if (list == null)
				return null;
			for (PlayListItem item : list) {

				if (item.getPlaylistName().equals("Recently Play List")) {
					SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID = item.getPlaylistID();
					return SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID;
				}

			}
		}
		// Converts the empty-string "unknown" marker to null, so callers only need a null check.
		return SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID.equals("") ? null : SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID;
	}

	/**
	 * Sends act=playlist&do=del for the given ID. The result is true whenever the request returns
	 * without throwing; the response text is printed but not inspected.
	 */
	public static boolean delCurrentlyPlayedList(QCL_Session session, String playlist_id) {
		try {
			String scheme = "http://";
			String destUrl = scheme + session.getServerHost() + "/MSV2/api/manage_api.php";
			destUrl = destUrl + "?sid=" + session.getSid() + "&act=playlist&do=del&pl_id=" + playlist_id + "&from=gphone";
			String response = ListController.getRequest(destUrl, session);
			System.out.println("response:\n" + response);
		} catch (Exception ex) {
			DebugLog.log(ex);
			return false;
		}
		return true;
	}

	/**
	 * Resolves the ID like getCurrentlyPlayedListID, but never writes the cache, and the loop has
	 * no break, so the last matching playlist wins. If nothing matches, the ID stays "" and the
	 * item request goes out with an empty pl_id. A failed playlist or item fetch yields 0.
	 */
	public static int getNumberofCurrentlyPlayedList(QCL_Session session) {
		String playlist_id = SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID;
		if (playlist_id.equals("")) {
			ArrayList<PlayListItem> list = getAllPlaylist(session);
			if (list == null)
				return 0;
			for (PlayListItem item : list) {

				if (item.getPlaylistName().equals("Recently Play List")) {
					playlist_id = item.getPlaylistID();
				}

			}
		}
		ArrayList<FileItem> itemlist = getAllPlaylistItems(session, playlist_id);
		if (itemlist == null)
			return 0;
		// A first item with an empty title counts as an empty playlist. For example, a reply with
		// one data element whose name is empty gives 0 instead of 1.
		if ((itemlist.size() > 0) && (itemlist.get(0).getTitle().equals("")))
			return 0;
		else
			return itemlist.size();

	}

	/*
	 * Use Playlist ID to save the infomation for the recently played list
	 */
	public static boolean addCurrentlyPlayedList(QCL_Session session, FileItem item) {
		// Puts the item at the head of the recently played playlist. With no known ID it creates
		// the playlist via do=add holding only this path. Otherwise do=save rewrites the playlist
		// with this path first and every other existing path after it, dropping the item's old
		// entry so it appears only once.
		try {
			String playlist_id = SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID;
			if (playlist_id.equals("")) {
				// If the playlist fetch fails, list is null and the loop throws; the outer catch
				// turns that into a false return. As in getNumberofCurrentlyPlayedList, the last
				// name match wins and the cache is not written here.
				ArrayList<PlayListItem> list = getAllPlaylist(session);
				for (PlayListItem tmpitem : list) {

					if (tmpitem.getPlaylistName().equals("Recently Play List")) {
						playlist_id = tmpitem.getPlaylistID();

					}
				}
			}
			String scheme = "http://";
			String destUrl = scheme + session.getServerHost() + "/MSV2/api/manage_api.php";
			if (playlist_id.equals(""))
				destUrl = destUrl + "?sid=" + session.getSid() + "&act=playlist&do=add&playlist_name=" + URLEncoder.encode("Recently Play List", "UTF-8") + "&item_path="
						+ URLEncoder.encode(item.getOriginalPath(), "UTF-8") + "&from=gphone";
			else {
				// Every entry is prefixed with a comma, so the paths join onto item_path. For
				// example, new item /m/b.mp3 with existing [/m/a.mp3, /m/b.mp3, /m/c.mp3] gives
				// item_path=%2Fm%2Fb.mp3,%2Fm%2Fa.mp3,%2Fm%2Fc.mp3.
				String add_item_list = "";

				// A null result from the item fetch makes the loop throw, which is caught below
				// and returns false.
				ArrayList<FileItem> list = getAllPlaylistItems(session, playlist_id);
				for (FileItem tmpitem : list) {

					if (!tmpitem.getOriginalPath().equals(item.getOriginalPath()))
						add_item_list = add_item_list + "," + URLEncoder.encode(tmpitem.getOriginalPath(), "UTF-8");

				}
				destUrl = destUrl + "?sid=" + session.getSid() + "&act=playlist&do=save&pl_id=" + playlist_id + "&playlist_name=" + URLEncoder.encode("Recently Play List", "UTF-8") + "&item_path=" + URLEncoder.encode(item.getOriginalPath(), "UTF-8")
						+ add_item_list + "&from=gphone";

			}
			System.out.println("destUrl:" + destUrl);
			String response = ListController.getRequest(destUrl, session);
			// A null response skips parsing, and the method still returns true.
			if (response != null) {
				try {
					DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(response));

					Document doc = docBuilder.parse(is);
					// The add/save reply carries status and pl_id as children of QDocRoot rather
					// than of data elements.
					NodeList playlistNodes = doc.getElementsByTagName("QDocRoot");

					if (playlistNodes.getLength() > 0) {
						for (int i = 0; i < playlistNodes.getLength(); i++) {
							Node playlistNode = playlistNodes.item(i);

							if (playlistNode.getNodeType() == Node.ELEMENT_NODE) {
								Element playlistElement = (Element) playlistNode;
								NodeList nodeList = playlistElement.getChildNodes();
								String status = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "status");
								String pl_id = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "pl_id");

								// Caching only when no ID is known captures the ID the server
								// assigns on do=add, so the next call takes the do=save branch
								// with that ID.
								if (status.equals("1") && SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID.equals("")) {
									SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID = pl_id;
								}

							}
						}

					}
				} catch (ParserConfigurationException ex) {
					DebugLog.log(ex);
					return false;
				} catch (SAXException ex) {
					DebugLog.log(ex);
					return false;
				} catch (IOException ex) {
					DebugLog.log(ex);
					return false;
				}
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
			return false;
		}

		// Also reached when the reply has no QDocRoot or status is not "1"; only exceptions
		// produce false.
		return true;
	}

	/**
	 * Lists playlists (mode=playlist) as PlayListItem(pl_id, name) pairs. getElementsByTagName
	 * returns only elements, so a returned list has at least one entry. Null covers both a failed
	 * request and a reply without data elements.
	 */
	public static ArrayList<PlayListItem> getAllPlaylist(QCL_Session session) {
		try {
			ArrayList<PlayListItem> list = new ArrayList<PlayListItem>();
			String scheme = "http://";
			String destUrl = scheme + session.getServerHost() + "/MSV2/api/get_list_api.php";
			destUrl = destUrl + "?sid=" + session.getSid() + "&type=audio&mode=playlist&from=gphone";
			String response = ListController.getRequest(destUrl, session);
			if (response != null) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));

				Document doc = docBuilder.parse(is);
				NodeList dataNodes = doc.getElementsByTagName("data");

				if (dataNodes.getLength() > 0) {
					for (int i = 0; i < dataNodes.getLength(); i++) {
						Node dataNode = dataNodes.item(i);

						if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
							Element dataElement = (Element) dataNode;
							NodeList nodeList = dataElement.getChildNodes();
							String playlist_id = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "pl_id");
							String playlist_name = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "name");
							list.add(new PlayListItem(playlist_id, playlist_name));
						}
					}
					return list;
				}
			}
			return null;
		} catch (ParserConfigurationException ex) {
			DebugLog.log(ex);
			return null;
		} catch (SAXException ex) {
			DebugLog.log(ex);
			return null;
		} catch (IOException ex) {
			DebugLog.log(ex);
			return null;
		} catch (Exception ex) {
			DebugLog.log(ex);
			return null;
		}
	}

	/**
	 * Same flow as getAllPlaylist with mode=album. Each entry gets an empty ID and the album name;
	 * getAlbumPlaylistItems later takes that name as its key.
	 */
	public static ArrayList<PlayListItem> getAlbumPlaylist(QCL_Session session) {
		try {
			ArrayList<PlayListItem> list = new ArrayList<PlayListItem>();
			String scheme = "http://";
			String destUrl = scheme + session.getServerHost() + "/MSV2/api/get_list_api.php";
			destUrl = destUrl + "?sid=" + session.getSid() + "&type=audio&mode=album&from=gphone";
			String response = ListController.getRequest(destUrl, session);
			if (response != null) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));

				Document doc = docBuilder.parse(is);
				NodeList dataNodes = doc.getElementsByTagName("data");

				if (dataNodes.getLength() > 0) {
					for (int i = 0; i < dataNodes.getLength(); i++) {
						Node dataNode = dataNodes.item(i);

						if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
							Element dataElement = (Element) dataNode;
							NodeList nodeList = dataElement.getChildNodes();
							String album = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "album");
							list.add(new PlayListItem("", album));
						}
					}
					return list;
				}
			}
			return null;
		} catch (ParserConfigurationException ex) {
			DebugLog.log(ex);
			return null;
		} catch (SAXException ex) {
			DebugLog.log(ex);
			return null;
		} catch (IOException ex) {
			DebugLog.log(ex);
			return null;
		} catch (Exception ex) {
			DebugLog.log(ex);
			return null;
		}
	}

	/**
	 * Same flow with mode=artist. Each entry holds an empty ID and the artist value, which is the
	 * key for getArtistPlaylistItems.
	 */
	public static ArrayList<PlayListItem> getArtistPlaylist(QCL_Session session) {
		try {
			ArrayList<PlayListItem> list = new ArrayList<PlayListItem>();
			String scheme = "http://";
			String destUrl = scheme + session.getServerHost() + "/MSV2/api/get_list_api.php";
			destUrl = destUrl + "?sid=" + session.getSid() + "&type=audio&mode=artist&from=gphone";
			String response = ListController.getRequest(destUrl, session);
			if (response != null) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));

				Document doc = docBuilder.parse(is);
				NodeList dataNodes = doc.getElementsByTagName("data");

				if (dataNodes.getLength() > 0) {
					for (int i = 0; i < dataNodes.getLength(); i++) {
						Node dataNode = dataNodes.item(i);

						if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
							Element dataElement = (Element) dataNode;
							NodeList nodeList = dataElement.getChildNodes();
							String artist = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "artist");
							list.add(new PlayListItem("", artist));
						}
					}
					return list;
				}
			}
			return null;
		} catch (ParserConfigurationException ex) {
			DebugLog.log(ex);
			return null;
		} catch (SAXException ex) {
			DebugLog.log(ex);
			return null;
		} catch (IOException ex) {
			DebugLog.log(ex);
			return null;
		} catch (Exception ex) {
			DebugLog.log(ex);
			return null;
		}
	}

	/**
	 * Lists every song (mode=title) as FileItems with a per-song stream URL. The modified-time
	 * argument is passed as "" because this reply is not read for mtime, unlike getPlaylistItems.
	 */
	public static ArrayList<FileItem> getSongPlaylist(QCL_Session session) {
		try {
			ArrayList<FileItem> list = new ArrayList<FileItem>();
			String scheme = "http://";
			String destUrl = scheme + session.getServerHost() + "/MSV2/api/get_list_api.php";
			destUrl = destUrl + "?sid=" + session.getSid() + "&type=audio&mode=title&from=gphone";
			System.out.println("destUrl:\n" + destUrl);
			String response = ListController.getRequest(destUrl, session);
			System.out.println("response:\n" + response);
			if (response != null) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));

				Document doc = docBuilder.parse(is);
				NodeList dataNodes = doc.getElementsByTagName("data");

				if (dataNodes.getLength() > 0) {
					for (int i = 0; i < dataNodes.getLength(); i++) {
						Node dataNode = dataNodes.item(i);

						if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
							Element dataElement = (Element) dataNode;
							NodeList nodeList = dataElement.getChildNodes();
							String did = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "did");
							String title = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "name");
							String originalPath = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "path");
							// The path is URL-encoded into the f parameter and the session sid is
							// embedded, so the link is usable as is. For example, "/Music/a b.mp3"
							// becomes f=%2FMusic%2Fa+b.mp3.
							String url = "http://" + session.getServerHost() + "/MSV2/api/get_file_api.php?sid=" + session.getSid() + "&f=" + URLEncoder.encode(originalPath, "UTF-8") + "&from=gphone";
							String audio_playtime = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "audio_playtime");
							String album = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "album");
							String artist = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "artist");
							String artist_name = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "title");
							String track_number = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "track_number");
							list.add(new FileItem(did, title, url, originalPath, "", audio_playtime, album, artist, artist_name, track_number));
						}
					}
					return list;
				}
			}
			return null;
		} catch (ParserConfigurationException ex) {
			DebugLog.log(ex);
			return null;
		} catch (SAXException ex) {
			DebugLog.log(ex);
			return null;
		} catch (IOException ex) {
			DebugLog.log(ex);
			return null;
		} catch (Exception ex) {
			DebugLog.log(ex);
			return null;
		}
	}

	/**
	 * The playlist ID is appended without encoding, unlike the album and artist values.
	 */
	public static ArrayList<FileItem> getAllPlaylistItems(QCL_Session session, String playlist_id) {
		return getPlaylistItems(session, playlist_id, PLAYLIST_ITEM_MODE_ALL);
	}

	/**
	 * The name must be encoded here because getPlaylistItems concatenates its item argument
	 * verbatim into the query string. If encoding fails, the method returns null without making a
	 * request.
	 */
	public static ArrayList<FileItem> getAlbumPlaylistItems(QCL_Session session, String album) {
		try {
			album = URLEncoder.encode(album, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			DebugLog.log(ex);
			return null;
		}
		return getPlaylistItems(session, album, PLAYLIST_ITEM_MODE_ALBUM);
	}

	/**
	 * Same as getAlbumPlaylistItems, using the artist mode prefix.
	 */
	public static ArrayList<FileItem> getArtistPlaylistItems(QCL_Session session, String artist) {
		try {
			artist = URLEncoder.encode(artist, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			DebugLog.log(ex);
			return null;
		}
		return getPlaylistItems(session, artist, PLAYLIST_ITEM_MODE_ARTIST);
	}
	
	/**
	 * mode must be one of the PLAYLIST_ITEM_MODE_* prefixes and item an already-encoded value. For
	 * example, mode ALL with ID 5 builds "...&type=audio&mode=playlist&pl_id=5&from=gphone". Each
	 * data element becomes a FileItem that includes mtime and a stream URL. Null means the request
	 * failed, parsing failed, or the reply had no data elements.
	 */
	public static ArrayList<FileItem> getPlaylistItems(QCL_Session session, String item,String mode) {
		try {
			ArrayList<FileItem> list = new ArrayList<FileItem>();
			String scheme = "http://";
			String destUrl = scheme + session.getServerHost() + "/MSV2/api/get_list_api.php";
			destUrl = destUrl + "?sid=" + session.getSid() + "&type=audio&mode="+mode+ item + "&from=gphone";
			System.out.println("destUrl:" + destUrl);
			String response = ListController.getRequest(destUrl, session);
			if (response != null) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));

				Document doc = docBuilder.parse(is);
				NodeList dataNodes = doc.getElementsByTagName("data");

				if (dataNodes.getLength() > 0) {
					for (int i = 0; i < dataNodes.getLength(); i++) {
						Node dataNode = dataNodes.item(i);

						if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
							Element dataElement = (Element) dataNode;
							NodeList nodeList = dataElement.getChildNodes();
							String did = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "did");
							String title = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "name");
							String originalPath = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "path");
							// The stream URL is built like the one in getSongPlaylist, from the
							// encoded path and the current sid.
							String url = "http://" + session.getServerHost() + "/MSV2/api/get_file_api.php?sid=" + session.getSid() + "&f=" + URLEncoder.encode(originalPath, "UTF-8") + "&from=gphone";
							String modfied_time = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "mtime");
							String audio_playtime = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "audio_playtime");
							String album = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "album");
							String artist = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "artist");
							String artist_name = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "title");
							String track_number = QCL_XMLParsingUtil.getNodeValuebyName(nodeList, "track_number");
							list.add(new FileItem(did, title, url, originalPath, modfied_time, audio_playtime, album, artist, artist_name, track_number));
						}
					}
					System.out.println("audio list size:" + list.size());
					return list;
				}
			}

			return null;
		} catch (ParserConfigurationException ex) {
			DebugLog.log(ex);
			return null;
		} catch (SAXException ex) {
			DebugLog.log(ex);
			return null;
		} catch (IOException ex) {
			DebugLog.log(ex);
			return null;
		} catch (Exception ex) {
			DebugLog.log(ex);
			return null;
		}
	}

}
