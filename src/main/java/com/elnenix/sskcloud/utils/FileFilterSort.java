/*
 * Orders WebDAV listings for display: folders first, then files, each group arranged by the kind
 * of its names' first character. Sort regroups a list in place as digits, Latin letters, Chinese
 * characters, then everything else, keeping the incoming order within each bucket rather than
 * comparing names alphabetically.
 */
package com.elnenix.sskcloud.utils;

import de.ralrenor.sardine.DavResource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileFilterSort {
	private ArrayList<DavResource> filesList = new ArrayList<DavResource>();
	private ArrayList<DavResource> foldersList = new ArrayList<DavResource>();

	public ArrayList<DavResource> FilesFoldersSort(
			ArrayList<DavResource> originalReSoure) {
		ArrayList<DavResource> all = new ArrayList<DavResource>();
		for (DavResource rsource : originalReSoure) {
			if (rsource.isDirectory()) {
				foldersList.add(rsource);
			} else {
				filesList.add(rsource);
			}
		}

		Sort(foldersList);
		all.addAll(foldersList);
		Sort(filesList);
		all.addAll(filesList);
		return all;
	}

	public void Sort(ArrayList<DavResource> list) {
		List<DavResource> shuzi = new ArrayList<DavResource>();
		List<DavResource> zimu = new ArrayList<DavResource>();
		List<DavResource> hanzi = new ArrayList<DavResource>();
		List<DavResource> fuhao = new ArrayList<DavResource>();
		for (int i = 0; i < list.size(); i++) {
			// Only the first character decides the bucket; a resource with an empty name makes
			// substring throw.
			String initial = list.get(i).getName().substring(0, 1);
			// A single character can match at most one of these patterns, so the order of the
			// tests does not change the result.
			if (FileFilterSort.isZimu(initial)) {
				zimu.add(list.get(i));
			} else if (FileFilterSort.isHanzi(initial)) {
				hanzi.add(list.get(i));
			} else if (FileFilterSort.isNumeric(initial)) {
				shuzi.add(list.get(i));
			} else {
				fuhao.add(list.get(i));
			}

		}
		int total = list.size();
		int shuziZimuCount = zimu.size() + shuzi.size();
		int shuziZimuHanziCount = zimu.size() + shuzi.size() + hanzi.size();
		list.clear();
		// Each index takes exactly one element from the bucket whose range covers it; for names b,
		// 1, 中, _, a the ranges are 0 for digits, 1 to 2 for letters, 3 for Chinese and 4 for
		// other, giving 1, b, a, 中, _.
		for (int i = 0; i < total; i++) {
			if (shuzi.size() > 0 && i < shuzi.size()) {
				list.add(shuzi.get(i));
			}
			if (zimu.size() > 0 && (i >= shuzi.size() && i < shuziZimuCount)) {
				list.add(zimu.get(i - shuzi.size()));
			}
			if (hanzi.size() > 0 && (i >= shuziZimuCount && i < shuziZimuHanziCount)) {
				list.add(hanzi.get(i - shuziZimuCount));
			}
			if (fuhao.size() > 0 && i >= shuziZimuHanziCount) {
				list.add(fuhao.get(i - shuziZimuHanziCount));
			}
		}
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i));
		}

	}

	/**
	 * 判断字符串是否是数字
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 判断字符串是否是a-z/A-Z
	 */
	public static boolean isZimu(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		return pattern.matcher(str).matches();
	}

	/**
	 * 判断字符串是否是汉字
	 */
	public static boolean isHanzi(String str) {
		// Covers code points U+4E00 to U+9FA5; characters outside that range fall into the last
		// bucket.
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
		return pattern.matcher(str).matches();
	}
}
