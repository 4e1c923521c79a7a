/*
 * Static helpers over SharedPreferences. The typed put, get and delete methods all use the one
 * private file named by SHAREDPREFERENCES_NAME and commit each write synchronously. saveObject and
 * getObject instead keep a list of Java-serialized objects, Base64-encoded as one string under
 * SAVETAG in a file the caller names. saveObject reads the current list through getObject, appends
 * one object and writes the whole list back, so each save rewrites everything stored so far.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 *  SharedPreferences 参数文件存取
 *
 */

public class ShareParam {

	private static final String SHAREDPREFERENCES_NAME = "aircloud";
	
	public static void putStringParam(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putIntParam(Context context, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putBooleanParam(Context context, String key, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * Missing keys return the defaults "", 0 and false, so a stored default cannot be told apart
	 * from an absent key.
	 */
	public static String getStringParam(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
	
	public static int getIntParam(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}
	
	public static boolean getBooleanParam(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}
	
	public static void deleteParamValue(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	
	/**
	 * The only key the object list uses, so each preferences file passed to saveObject holds at
	 * most one list.
	 */
	private static final String SAVETAG = "list";
	// 保存
	public static void saveObject(Object object, Context context, String shaPreName){
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(shaPreName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// A null result, meaning nothing stored or unreadable data, starts a new list, so an
		// unreadable entry is replaced by a list holding only the new object.
		List<Object> list = getObject(context, shaPreName);
		if(list == null) {
			list = new ArrayList<Object>();
		}
		// The list and every element must be Serializable; otherwise writeObject throws
		// NotSerializableException, an IOException, which is caught and printed, and nothing is
		// written.
		list.add(object);
		
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(list);
            // 将字节流编码成base64的字符窜
            String strList = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));
            editor.putString(SAVETAG, strList);
            editor.commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	// 取出
	@SuppressWarnings("unchecked")
	public static List<Object> getObject(Context context, String shaPreName){
		// With nothing stored, "" decodes to zero bytes, and the ObjectInputStream constructor
		// hits end of stream reading the header; that IOException is caught and null is returned.
		String message = context.getSharedPreferences(shaPreName, Context.MODE_PRIVATE).getString(SAVETAG, "");
        byte[] mobileBytes = Base64.decode(message.getBytes(),
                Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The cast assumes the stored value is the List that saveObject wrote; a value of any
            // other type would throw ClassCastException, which these catch clauses do not cover.
            List<Object> list = (List<Object>) ois.readObject();
            ois.close();
            return list;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after one of the caught exceptions; saveObject treats this null as no saved
        // list.
        return null;

	}

}
