/*
 * Turns raw JSON response text into smaller JSON objects with a fixed, often renamed, set of keys
 * for callers. Each parse method reads the text into a JSONObject and copies status and an error
 * code into a new root object. Only when status equals 1 does it add a data value built from
 * selected fields of the response's data. A JSONException, such as malformed text or a missing
 * key, is printed and turns the whole result into null, so callers get either a fully built object
 * or null. All methods are static and share no state, so they can be called in any order.
 */
package com.zaltatro.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and only static methods, so no instance is needed to use it.
 */
public class JsonResponseParser {
	
	/**
	 * Parses the text as one JSON object without reshaping it. Malformed text, or text whose top
	 * level is not an object, such as an array, prints the exception and yields null.
	 */
	public static JSONObject parseJson(String jsonResponse)
	{
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Reshapes a login response. For status 1, data holds the six user fields nickname, token,
	 * sex, username, pic and userid under their source names; any other status gives a root with
	 * no data key. A successful response missing any of the six fields yields null.
	 */
	public static JSONObject parseLoginResult(String jsonResponse) {
        JSONObject rootJSON = null;
        JSONObject tmpJSON = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();
			
			// status must arrive as a JSON integer such as 1, not the text "1", because the value
			// is cast straight to Integer and only JSONException is caught below.
			int status = (Integer)jsonObject.get("status");
			rootJSON.put("status", status);
			// get throws when the key is absent, so a response without error_code yields null even
			// when status is 1.
			rootJSON.put("error_code", jsonObject.get("error_code"));
			
			// Only status 1 counts as success. Status 0 or any other value leaves the root holding
			// just status and error_code.
			if (status == 1) {
				// Turning data into text and parsing it again accepts data given either as a
				// nested object or as a string holding object text. Either way tmpJSON is a fresh
				// object built from that text.
				tmpJSON = new JSONObject(jsonObject.get("data").toString());
				JSONObject userInfoJSON = new JSONObject();
				userInfoJSON.put("nickname", tmpJSON.get("nickname"));
				userInfoJSON.put("token", tmpJSON.get("token"));
                userInfoJSON.put("sex", tmpJSON.get("sex"));
                userInfoJSON.put("username", tmpJSON.get("username"));
                userInfoJSON.put("pic", tmpJSON.get("pic"));
                userInfoJSON.put("userid", tmpJSON.get("userid"));
                rootJSON.put("data", userInfoJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// rootJSON was created before the field reads and may already hold status and
			// error_code. Resetting it here keeps a half-filled object from reaching the caller;
			// every parse method below repeats this reset.
			rootJSON = null;
		}
		
		return rootJSON;
	}

    /**
     * Reshapes a VIP info response so that data holds is_vip, vip_begin_time and vip_end_time.
     * Because a non-success status also returns null, a null result here can come from either a
     * failed query or unreadable text.
     */
    public static JSONObject parseVipInfo(String jsonResponse) {
        JSONObject rootJSON = null;
        JSONObject tmpJSON = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            rootJSON = new JSONObject();

            int status = (Integer)jsonObject.get("status");
            rootJSON.put("status", status);
            rootJSON.put("error_code", jsonObject.get("error_code"));

            if (status == 1) {
                // Re-parsing the text form lets data be either an object or a string of object
                // text.
                tmpJSON = new JSONObject(jsonObject.get("data").toString());
                JSONObject userInfoJSON = new JSONObject();
                userInfoJSON.put("is_vip", tmpJSON.get("is_vip"));
                userInfoJSON.put("vip_begin_time", tmpJSON.get("vip_begin_time"));
                userInfoJSON.put("vip_end_time", tmpJSON.get("vip_end_time"));
                rootJSON.put("data", userInfoJSON);
            } else {
                // a failed VIP query yields no result at all
                rootJSON = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // As in the other parsers, this discards the partly built root.
            rootJSON = null;
        }

        return rootJSON;
    }

	/**
	 * Reshapes a class list whose data is an array of objects. For status 1, each element is
	 * reduced to ten fields under their source names, and the list is stored directly under data
	 * with no total count. An empty array gives an empty list.
	 */
	public static JSONObject parseFmClasses(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				// data is converted to text and parsed as an array, so it may be a real JSON array
				// or a string holding array text. An object at this point raises JSONException and
				// the result is null.
				JSONArray tmpJSONArray = new JSONArray(jsonObject.get("data").toString());
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					// getJSONObject throws when an element is not an object, for example a bare
					// string, which also ends in a null result.
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject fmInfoJSON = new JSONObject();
					// Only these ten keys are copied; any other keys in an element are dropped,
					// and a missing one makes the whole result null.
					fmInfoJSON.put("description", tmpJSON.get("description"));
					fmInfoJSON.put("fmtype", tmpJSON.get("fmtype"));
					fmInfoJSON.put("classid", tmpJSON.get("classid"));
					fmInfoJSON.put("imgurl_size", tmpJSON.get("imgurl_size"));
					fmInfoJSON.put("banner", tmpJSON.get("banner"));
					fmInfoJSON.put("imgurl", tmpJSON.get("imgurl"));
					fmInfoJSON.put("fmid", tmpJSON.get("fmid"));
					fmInfoJSON.put("banner_size", tmpJSON.get("banner_size"));
					fmInfoJSON.put("classname", tmpJSON.get("classname"));
					fmInfoJSON.put("fmname", tmpJSON.get("fmname"));

					list.add(fmInfoJSON);
				}

				rootJSON.put("data", list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a list of specials. The source errcode is stored under error_code and the error
	 * field is copied as well, and both must exist even when status is 1. For status 1, data holds
	 * total and an info list with five fields per entry.
	 */
	public static JSONObject parseSpecialList(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("errcode"));
			rootJSON.put("error", jsonObject.get("error"));

			if (status == 1) {
				JSONObject specialListJSON = new JSONObject();
				// data must be a nested JSON object here, because getJSONObject throws for a
				// string or an array.
				specialListJSON.put("total", jsonObject.getJSONObject("data").get("total"));

				// The info array is re-parsed from its text form, so a string holding array text
				// is accepted as well as a real array.
				JSONArray tmpJSONArray = new JSONArray(jsonObject.getJSONObject("data").get("info").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject specialInfoJSON = new JSONObject();
					specialInfoJSON.put("specialname", tmpJSON.get("specialname"));
					specialInfoJSON.put("imgurl", tmpJSON.get("imgurl"));
					specialInfoJSON.put("collectcount", tmpJSON.get("collectcount"));
					specialInfoJSON.put("specialid", tmpJSON.get("specialid"));
					specialInfoJSON.put("playcount", tmpJSON.get("playcount"));

					list.add(specialInfoJSON);
				}
				specialListJSON.put("info", list);

				rootJSON.put("data", specialListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a song file list with the same outer layout as parseSpecialList: errcode becomes
	 * error_code, error is copied, and for status 1 data holds total and an info list. Each entry
	 * keeps eight fields, including remark and album_id, under their source names.
	 */
	public static JSONObject parseSongFileList(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			// The key read is errcode, while the key written is error_code.
			rootJSON.put("error_code", jsonObject.get("errcode"));
			rootJSON.put("error", jsonObject.get("error"));

			if (status == 1) {
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("total", jsonObject.getJSONObject("data").get("total"));

				JSONArray tmpJSONArray = new JSONArray(jsonObject.getJSONObject("data").get("info").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					songInfoJSON.put("filesize", tmpJSON.get("filesize"));
					songInfoJSON.put("bitrate", tmpJSON.get("bitrate"));
					songInfoJSON.put("filename", tmpJSON.get("filename"));
					songInfoJSON.put("extname", tmpJSON.get("extname"));
					songInfoJSON.put("hash", tmpJSON.get("hash"));
					songInfoJSON.put("remark", tmpJSON.get("remark"));
					songInfoJSON.put("duration", tmpJSON.get("duration"));
					songInfoJSON.put("album_id", tmpJSON.get("album_id"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a paged file list whose entries use capitalised source keys. It maps them to the
	 * lowercase keys the other song parsers write, for example FileHash to hash and Duration to
	 * duration. data gets total, page and pagesize next to an info list read from the source lists
	 * array.
	 */
	public static JSONObject parseFileListPage(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				// data is fetched once and reused for the paging fields and for the lists array.
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("total", data.get("total"));
				songListJSON.put("page", data.get("page"));
				songListJSON.put("pagesize", data.get("pagesize"));

				JSONArray tmpJSONArray = new JSONArray(data.get("lists").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					// The output keys are the same as in parseSongFileList, except that remark is
					// absent.
					songInfoJSON.put("filesize", tmpJSON.get("FileSize"));
					songInfoJSON.put("bitrate", tmpJSON.get("Bitrate"));
					songInfoJSON.put("filename", tmpJSON.get("FileName"));
					songInfoJSON.put("extname", tmpJSON.get("ExtName"));
					songInfoJSON.put("hash", tmpJSON.get("FileHash"));
					songInfoJSON.put("duration", tmpJSON.get("Duration"));
					songInfoJSON.put("album_id", tmpJSON.get("AlbumID"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a paged album list. data holds total, page, pagesize and an info list built from
	 * the source lists array. Several source keys gain underscores, for example albumid to
	 * album_id, singerid to singer_id and songcount to song_count; the rest keep their names.
	 */
	public static JSONObject parseAlbumList(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject infoJSON = new JSONObject();
				infoJSON.put("total", data.get("total"));
				infoJSON.put("page", data.get("page"));
				infoJSON.put("pagesize", data.get("pagesize"));

				JSONArray tmpJSONArray = new JSONArray(data.get("lists").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					// The source key has no underscore; only the output key has one.
					songInfoJSON.put("album_id", tmpJSON.get("albumid"));
					songInfoJSON.put("albumname", tmpJSON.get("albumname"));
					songInfoJSON.put("img", tmpJSON.get("img"));
					songInfoJSON.put("intro", tmpJSON.get("intro"));
					songInfoJSON.put("publish_time", tmpJSON.get("publish_time"));
					songInfoJSON.put("singer_id", tmpJSON.get("singerid"));
					songInfoJSON.put("singer", tmpJSON.get("singer"));
					songInfoJSON.put("language", tmpJSON.get("language"));
					songInfoJSON.put("song_count", tmpJSON.get("songcount"));

					list.add(songInfoJSON);
				}
				infoJSON.put("info", list);

				rootJSON.put("data", infoJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a paged list of specials in the same layout as parseAlbumList, copying ten fields
	 * per entry. specialid is renamed to special_id, while the count fields keep their names
	 * because they already contain underscores in the source.
	 */
	public static JSONObject parseSpecialPage(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject infoJSON = new JSONObject();
				infoJSON.put("total", data.get("total"));
				infoJSON.put("page", data.get("page"));
				infoJSON.put("pagesize", data.get("pagesize"));

				JSONArray tmpJSONArray = new JSONArray(data.get("lists").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					// The renamed key is special_id; parseSpecialList keeps specialid unchanged.
					songInfoJSON.put("special_id", tmpJSON.get("specialid"));
					songInfoJSON.put("specialname", tmpJSON.get("specialname"));
					songInfoJSON.put("img", tmpJSON.get("img"));
					songInfoJSON.put("intro", tmpJSON.get("intro"));
					songInfoJSON.put("publish_time", tmpJSON.get("publish_time"));
					songInfoJSON.put("nickname", tmpJSON.get("nickname"));
					songInfoJSON.put("song_count", tmpJSON.get("song_count"));
					songInfoJSON.put("play_count", tmpJSON.get("play_count"));
					songInfoJSON.put("collect_count", tmpJSON.get("collect_count"));
					songInfoJSON.put("total_play_count", tmpJSON.get("total_play_count"));

					list.add(songInfoJSON);
				}
				infoJSON.put("info", list);

				rootJSON.put("data", infoJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}


	/**
	 * Reshapes a paged song list in the same layout as parseFileListPage and writes the same
	 * output keys. Two source keys differ, so responses meant for one of these parsers cannot be
	 * read by the other.
	 */
	public static JSONObject parseSongPage(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("total", data.get("total"));
				songListJSON.put("page", data.get("page"));
				songListJSON.put("pagesize", data.get("pagesize"));

				JSONArray tmpJSONArray = new JSONArray(data.get("lists").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					songInfoJSON.put("filesize", tmpJSON.get("FileSize"));
					// get matches keys by exact case, so this parser needs BitRate;
					// parseFileListPage reads Bitrate instead.
					songInfoJSON.put("bitrate", tmpJSON.get("BitRate"));
					songInfoJSON.put("filename", tmpJSON.get("FileName"));
					songInfoJSON.put("extname", tmpJSON.get("ExtName"));
					songInfoJSON.put("hash", tmpJSON.get("FileHash"));
					// duration comes from TimeLength here, where parseFileListPage reads Duration.
					songInfoJSON.put("duration", tmpJSON.get("TimeLength"));
					songInfoJSON.put("album_id", tmpJSON.get("AlbumID"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a collection list. data holds total and an info list with five fields per entry
	 * under their source names; there are no paging fields.
	 */
	public static JSONObject parseCollectionList(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("total", data.get("total"));

				// The entries are read from the collections key, not from info or lists.
				JSONArray tmpJSONArray = new JSONArray(data.get("collections").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					songInfoJSON.put("collection_id", tmpJSON.get("collection_id"));
					songInfoJSON.put("collection_name", tmpJSON.get("collection_name"));
					songInfoJSON.put("count", tmpJSON.get("count"));
					songInfoJSON.put("cover", tmpJSON.get("cover"));
					songInfoJSON.put("publish_date", tmpJSON.get("publish_date"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes one page of a playlist's tracks. data carries userid, listid and list_ver plus
	 * count, page and pagesize, and info holds one entry per track. Track keys are renamed to the
	 * shared song keys, for example size to filesize, name to filename and timelen to duration.
	 */
	public static JSONObject parsePlaylistTracks(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();

				songListJSON.put("userid", data.get("userid"));
				songListJSON.put("listid", data.get("listid"));
				songListJSON.put("list_ver", data.get("list_ver"));
				songListJSON.put("count", data.get("count"));
				songListJSON.put("page", data.get("page"));
				songListJSON.put("pagesize", data.get("pagesize"));

				JSONArray tmpJSONArray = new JSONArray(data.get("info").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();

					songInfoJSON.put("fileid", tmpJSON.get("fileid"));
					// The source key is size; the output uses filesize to match the other song
					// parsers.
					songInfoJSON.put("filesize", tmpJSON.get("size"));
					songInfoJSON.put("bitrate", tmpJSON.get("bitrate"));
					songInfoJSON.put("filename", tmpJSON.get("name"));
					songInfoJSON.put("hash", tmpJSON.get("hash"));
					songInfoJSON.put("duration", tmpJSON.get("timelen"));
					songInfoJSON.put("album_id", tmpJSON.get("album_id"));
					songInfoJSON.put("sort", tmpJSON.get("sort"));

					// collecttime becomes collect_time. Like every field here it must be present
					// in each track, or the result is null.
					songInfoJSON.put("collect_time", tmpJSON.get("collecttime"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a playlist's songs like parsePlaylistTracks, but without page or pagesize and with
	 * six fields per entry: fileid, name as filename, hash, album_id, sort and code. No size,
	 * bitrate or duration is read.
	 */
	public static JSONObject parsePlaylistSongs(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("userid", data.get("userid"));
				songListJSON.put("listid", data.get("listid"));
				songListJSON.put("list_ver", data.get("list_ver"));
				songListJSON.put("count", data.get("count"));

				JSONArray tmpJSONArray = new JSONArray(data.get("info").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					songInfoJSON.put("fileid", tmpJSON.get("fileid"));
					songInfoJSON.put("filename", tmpJSON.get("name"));
					songInfoJSON.put("hash", tmpJSON.get("hash"));
					songInfoJSON.put("album_id", tmpJSON.get("album_id"));
					songInfoJSON.put("sort", tmpJSON.get("sort"));

					// code is read from each entry along with the other fields, so an entry
					// without it makes the result null.
					songInfoJSON.put("code", tmpJSON.get("code"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reads only a playlist header. No array is parsed, and data holds just userid, listid,
	 * list_ver and count.
	 */
	public static JSONObject parsePlaylistInfo(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("userid", data.get("userid"));
				songListJSON.put("listid", data.get("listid"));
				songListJSON.put("list_ver", data.get("list_ver"));
				songListJSON.put("count", data.get("count"));

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a rank list. errcode becomes error_code, and for status 1 data holds total,
	 * timestamp and an info list with seven rank fields per entry under their source names. Unlike
	 * parseSpecialList, no error field is copied.
	 */
	public static JSONObject parseRankList(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("errcode"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");

				JSONObject specialListJSON = new JSONObject();
				specialListJSON.put("total", data.get("total"));
				// timestamp is copied as given, with no conversion.
				specialListJSON.put("timestamp", data.get("timestamp"));

				JSONArray tmpJSONArray = new JSONArray(data.get("info").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();

					songInfoJSON.put("rankid", tmpJSON.get("rankid"));
					songInfoJSON.put("ranktype", tmpJSON.get("ranktype"));
					songInfoJSON.put("intro", tmpJSON.get("intro"));
					songInfoJSON.put("update_frequency", tmpJSON.get("update_frequency"));
					songInfoJSON.put("imgurl", tmpJSON.get("imgurl"));
					songInfoJSON.put("bannerurl", tmpJSON.get("bannerurl"));
					songInfoJSON.put("rankname", tmpJSON.get("rankname"));

					list.add(songInfoJSON);
				}
				specialListJSON.put("info", list);

				rootJSON.put("data", specialListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes search results into total and an info list of seven song fields, reading errcode
	 * into error_code. The source keys already match the output keys, so entries need no renaming.
	 */
	public static JSONObject parseFileSearchList(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("errcode"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("total", data.get("total"));

				JSONArray tmpJSONArray = new JSONArray(data.get("info").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					songInfoJSON.put("filesize", tmpJSON.get("filesize"));
					songInfoJSON.put("bitrate", tmpJSON.get("bitrate"));
					songInfoJSON.put("filename", tmpJSON.get("filename"));
					songInfoJSON.put("extname", tmpJSON.get("extname"));
					songInfoJSON.put("hash", tmpJSON.get("hash"));
					songInfoJSON.put("duration", tmpJSON.get("duration"));
					songInfoJSON.put("album_id", tmpJSON.get("album_id"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a song list whose size comes from song_list_size and whose entries come from
	 * song_list. Unlike the other song parsers, remark and album_id may be missing. file_size and
	 * time_length are renamed to filesize and duration, and album_id is stored as an int.
	 */
	public static JSONObject parseSongListResult(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("error_code"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				// total is taken from song_list_size, not from a total key.
				songListJSON.put("total", data.get("song_list_size"));

				JSONArray tmpJSONArray = new JSONArray(data.get("song_list").toString());
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					songInfoJSON.put("filesize", tmpJSON.get("file_size"));
					songInfoJSON.put("bitrate", tmpJSON.get("bitrate"));
					songInfoJSON.put("filename", tmpJSON.get("filename"));
					songInfoJSON.put("extname", tmpJSON.get("extname"));
					songInfoJSON.put("hash", tmpJSON.get("hash"));
					// has is checked first because getString throws on a missing key. A missing
					// album_audio_remark stores remark as an empty string.
					songInfoJSON.put("remark", tmpJSON.has("album_audio_remark") ? tmpJSON.getString("album_audio_remark") : "");
					songInfoJSON.put("duration", tmpJSON.get("time_length"));
					// a missing or empty album id counts as 0
					String albumId = tmpJSON.has("album_id") ? tmpJSON.getString("album_id") : "0";
					if (albumId.length() == 0)
						albumId = "0";
					// For example, "2741" gives 2741, and a missing or empty id gives 0. The text
					// must be plain digits, optionally signed, because Integer.parseInt throws
					// NumberFormatException, which is not a JSONException and is not caught below.
					songInfoJSON.put("album_id", Integer.parseInt(albumId));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes one song's details. errcode becomes error_code, and for status 1 data is a single
	 * object, not a list, with ten fields. Several keys gain underscores, for example singername
	 * to singer_name, songname to song_name and filename to file_name.
	 */
	public static JSONObject parseSongDetail(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("errcode"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songInfoJSON = new JSONObject();

				songInfoJSON.put("singerid", data.get("singerid"));
				songInfoJSON.put("singer_name", data.get("singername"));
				songInfoJSON.put("choric_singer", data.get("choricsinger"));
				songInfoJSON.put("song_name", data.get("songname"));
				songInfoJSON.put("intro", data.get("intro"));
				songInfoJSON.put("imgurl", data.get("imgurl"));
				songInfoJSON.put("file_name", data.get("filename"));
				songInfoJSON.put("duration", data.get("duration"));
				songInfoJSON.put("bitrate", data.get("bitrate"));
				songInfoJSON.put("filesize", data.get("filesize"));

				rootJSON.put("data", songInfoJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes one album's details. For status 1, data is either an object of ten fields, renamed
	 * for example from albumname to album_name and from sextype to sex_type, or an empty string.
	 * Callers must check which type data holds before reading album fields.
	 */
	public static JSONObject parseAlbumDetail(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("errcode"));

			if (status == 1) {
				// When getString yields the text null, an empty string is stored and no album
				// fields are read. The test comes before getJSONObject, which throws for a value
				// that is not an object.
				if ("null".equals(jsonObject.getString("data"))) {
					rootJSON.put("data", "");
				} else {
					data = jsonObject.getJSONObject("data");
					JSONObject systemsParamInfoJSON = new JSONObject();

					systemsParamInfoJSON.put("albumid", data.get("albumid"));
					systemsParamInfoJSON.put("album_name", data.get("albumname"));
					systemsParamInfoJSON.put("singerid", data.get("singerid"));
					systemsParamInfoJSON.put("singer_name", data.get("singername"));
					systemsParamInfoJSON.put("sex_type", data.get("sextype"));
					systemsParamInfoJSON.put("intro", data.get("intro"));
					systemsParamInfoJSON.put("imgurl", data.get("imgurl"));
					systemsParamInfoJSON.put("publishtime", data.get("publishtime"));
					systemsParamInfoJSON.put("song_count", data.get("songcount"));
					systemsParamInfoJSON.put("collect_count", data.get("collectcount"));
					rootJSON.put("data", systemsParamInfoJSON);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

	/**
	 * Reshapes a file list into total and an info list of six fields per entry, reading errcode
	 * into error_code. It follows parseFileSearchList except that album_id is not read.
	 */
	public static JSONObject parseFileResults(String jsonResponse) {
		JSONObject rootJSON = null;
		JSONObject tmpJSON = null;
		JSONObject data = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			rootJSON = new JSONObject();

			int status = (Integer) jsonObject.get("status");
			rootJSON.put("status", status);
			rootJSON.put("error_code", jsonObject.get("errcode"));

			if (status == 1) {
				data = jsonObject.getJSONObject("data");
				JSONObject songListJSON = new JSONObject();
				songListJSON.put("total", data.get("total"));

				JSONArray tmpJSONArray = new JSONArray(data.get("info").toString());

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < tmpJSONArray.length(); i++) {
					tmpJSON = tmpJSONArray.getJSONObject(i);
					JSONObject songInfoJSON = new JSONObject();
					songInfoJSON.put("filesize", tmpJSON.get("filesize"));
					songInfoJSON.put("bitrate", tmpJSON.get("bitrate"));
					songInfoJSON.put("filename", tmpJSON.get("filename"));
					songInfoJSON.put("extname", tmpJSON.get("extname"));
					songInfoJSON.put("hash", tmpJSON.get("hash"));
					// Entries end here without album_id, so callers relying on that key get
					// nothing from this parser.
					songInfoJSON.put("duration", tmpJSON.get("duration"));

					list.add(songInfoJSON);
				}
				songListJSON.put("info", list);

				rootJSON.put("data", songListJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rootJSON = null;
		}

		return rootJSON;
	}

}
