package com.beltetia.http;

import com.mc.util.MD5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/** 文件缓存: one file per key in the given folder, holding its expiry time and the value. */
public class ACache {

	private File dir;

	private ACache(File dir) {
		// Creates the folder and any missing parents up front, so that put can open files inside
		// it.
		dir.mkdirs();
		this.dir = dir;
	}

	public static ACache get(File dir) {
		return new ACache(dir);
	}

	/** Keeps value for saveTime seconds. */
	public void put(String key, String value, int saveTime) {
		try {
			put(key, value.getBytes("UTF-8"), saveTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Keeps value for saveTime seconds. */
	public void put(String key, byte[] value, int saveTime) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
			try {
				// The file starts with the absolute expiry time in ms, then the raw value. 1000L
				// keeps the product in long, e.g. saveTime 3600 gives now + 3,600,000.
				out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
				out.write(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value stored under key, or null when there is none or it has expired (it is then deleted). */
	public String getAsString(String key) {
		byte[] value = getAsBinary(key);
		return value == null ? null : new String(value, Charset.forName("UTF-8"));
	}

	/** The bytes stored under key, or null when there is none or it has expired (it is then deleted). */
	public byte[] getAsBinary(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		long expiry;
		byte[] value;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				expiry = in.readLong();
				// The value is everything after the 8-byte expiry header.
				value = new byte[(int) f.length() - 8];
				in.readFully(value);
			} finally {
				in.close();
			}
			// An expired entry is removed on read, so later lookups take the quick not-found path.
			if (System.currentTimeMillis() > expiry) {
				f.delete();
				return null;
			}
			return value;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Keys are whole URLs, so the file is named after their MD5.
	private File file(String key) {
		return new File(dir, MD5.getMD5(key));
	}
}
