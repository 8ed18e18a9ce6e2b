/*
 * Holds a fixed two-level table of Android string-resource ids: 31 top-level ids named
 * provincer_N, each with its own ordered list of provincer_N_M ids. The constructor builds every
 * list once, using one private builder per top-level id, and stores them in a SparseArray keyed by
 * the top-level resource id. getProvinceIds returns the top-level ids in a fixed order. getCityIds
 * returns either that top-level list or one stored sub-list. Only resource ids are handled here,
 * never the strings they name, so the tables must stay in step with the generated R.string fields.
 */
package com.kk.kkyuwen.util;

import android.util.SparseArray;

import com.kk.kkyuwen.R;

import java.util.ArrayList;

public class ProvinceIndex {
	//index value: province id, corresponding value: city id array
	private SparseArray<ArrayList<Integer>> groupsByProvince = new SparseArray<ArrayList<Integer>>();
	
	/**
	 * Fills the map with 31 entries and calls each builder exactly once, so the list objects
	 * stored here are the same ones that getCityIds hands out later. All 31 lists together hold
	 * 443 ids. Keys are generated resource ids, and SparseArray keeps them sorted by numeric
	 * value, so map order follows id values and not the order of these puts; getProvinceIds
	 * supplies the intended order instead. put replaces an existing key, so a new entry needs its
	 * own distinct provincer_N key.
	 */
	public ProvinceIndex() {
		groupsByProvince.put(R.string.provincer_0, getGroup0Ids());
		groupsByProvince.put(R.string.provincer_1, getGroup1Ids());
		groupsByProvince.put(R.string.provincer_2, getGroup2Ids());
		groupsByProvince.put(R.string.provincer_3, getGroup3Ids());
		groupsByProvince.put(R.string.provincer_4, getGroup4Ids());
		groupsByProvince.put(R.string.provincer_5, getGroup5Ids());
		groupsByProvince.put(R.string.provincer_6, getGroup6Ids());
		groupsByProvince.put(R.string.provincer_7, getGroup7Ids());
		groupsByProvince.put(R.string.provincer_8, getGroup8Ids());
		groupsByProvince.put(R.string.provincer_9, getGroup9Ids());
		groupsByProvince.put(R.string.provincer_10, getGroup10Ids());
		groupsByProvince.put(R.string.provincer_11, getGroup11Ids());
		groupsByProvince.put(R.string.provincer_12, getGroup12Ids());
		groupsByProvince.put(R.string.provincer_13, getGroup13Ids());
		groupsByProvince.put(R.string.provincer_14, getGroup14Ids());
		groupsByProvince.put(R.string.provincer_15, getGroup15Ids());
		groupsByProvince.put(R.string.provincer_16, getGroup16Ids());
		groupsByProvince.put(R.string.provincer_17, getGroup17Ids());
		groupsByProvince.put(R.string.provincer_18, getGroup18Ids());
		groupsByProvince.put(R.string.provincer_19, getGroup19Ids());
		groupsByProvince.put(R.string.provincer_20, getGroup20Ids());
		groupsByProvince.put(R.string.provincer_21, getGroup21Ids());
		groupsByProvince.put(R.string.provincer_22, getGroup22Ids());
		groupsByProvince.put(R.string.provincer_23, getGroup23Ids());
		groupsByProvince.put(R.string.provincer_24, getGroup24Ids());
		groupsByProvince.put(R.string.provincer_25, getGroup25Ids());
		groupsByProvince.put(R.string.provincer_26, getGroup26Ids());
		groupsByProvince.put(R.string.provincer_27, getGroup27Ids());
		groupsByProvince.put(R.string.provincer_28, getGroup28Ids());
		groupsByProvince.put(R.string.provincer_29, getGroup29Ids());
		groupsByProvince.put(R.string.provincer_30, getGroup30Ids());
	}
	
	/**
	 * 获取全部省市或者直辖市的ids
	 */
	public ArrayList<Integer> getProvinceIds() {
		// Builds a new list on every call, so a caller can sort or trim it without touching the
		// index. The 31 ids are added in suffix order 0 to 30, and that is the order callers
		// receive. This list is kept separately from the constructor's keys: an id added here but
		// not put there makes getCityIds return null for it.
		ArrayList<Integer> ret = new ArrayList<Integer>();
		ret.add(R.string.provincer_0);
		ret.add(R.string.provincer_1);
		ret.add(R.string.provincer_2);
		ret.add(R.string.provincer_3);
		ret.add(R.string.provincer_4);
		ret.add(R.string.provincer_5);
		ret.add(R.string.provincer_6);
		ret.add(R.string.provincer_7);
		ret.add(R.string.provincer_8);
		ret.add(R.string.provincer_9);
		ret.add(R.string.provincer_10);
		ret.add(R.string.provincer_11);
		ret.add(R.string.provincer_12);
		ret.add(R.string.provincer_13);
		ret.add(R.string.provincer_14);
		ret.add(R.string.provincer_15);
		ret.add(R.string.provincer_16);
		ret.add(R.string.provincer_17);
		ret.add(R.string.provincer_18);
		ret.add(R.string.provincer_19);
		ret.add(R.string.provincer_20);
		ret.add(R.string.provincer_21);
		ret.add(R.string.provincer_22);
		ret.add(R.string.provincer_23);
		ret.add(R.string.provincer_24);
		ret.add(R.string.provincer_25);
		ret.add(R.string.provincer_26);
		ret.add(R.string.provincer_27);
		ret.add(R.string.provincer_28);
		ret.add(R.string.provincer_29);
		ret.add(R.string.provincer_30);
		return ret;
	}
	
	/**
	 * 可获取某省的全部市ids, provinceId 为 0 时返回所有省市
	 */
	public ArrayList<Integer> getCityIds(int provinceId) {
		// 0 can act as the "all" selector because Android never assigns 0 as a resource id, so it
		// cannot clash with a real key. For example, getCityIds(0) returns a fresh list of the 31
		// top-level ids, starting with R.string.provincer_0.
		if(provinceId == 0) {
			return getProvinceIds();
		}
		// Returns the stored list itself, not a copy, so adding or removing elements changes what
		// every later call sees for that key. Any id that was not used as a key in the
		// constructor, including a second-level id such as R.string.provincer_3_2, gives null. For
		// example, getCityIds(R.string.provincer_29) returns the five ids provincer_29_1 to
		// provincer_29_5.
		return groupsByProvince.get(provinceId);
	}
	
	/**
	 * Collects the 18 ids provincer_0_1 to provincer_0_18 in suffix order; that order is the order
	 * getCityIds(R.string.provincer_0) yields. The constructor is the only caller, and it calls
	 * this once.
	 */
	private ArrayList<Integer> getGroup0Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_0_1);
		cityIds.add(R.string.provincer_0_2);
		cityIds.add(R.string.provincer_0_3);
		cityIds.add(R.string.provincer_0_4);
		cityIds.add(R.string.provincer_0_5);
		cityIds.add(R.string.provincer_0_6);
		cityIds.add(R.string.provincer_0_7);
		cityIds.add(R.string.provincer_0_8);
		cityIds.add(R.string.provincer_0_9);
		cityIds.add(R.string.provincer_0_10);
		cityIds.add(R.string.provincer_0_11);
		cityIds.add(R.string.provincer_0_12);
		cityIds.add(R.string.provincer_0_13);
		cityIds.add(R.string.provincer_0_14);
		cityIds.add(R.string.provincer_0_15);
		cityIds.add(R.string.provincer_0_16);
		cityIds.add(R.string.provincer_0_17);
		cityIds.add(R.string.provincer_0_18);
		return cityIds;
	}

	/**
	 * Returns 18 ids, provincer_1_1 to provincer_1_18, in ascending suffix order. A fresh
	 * ArrayList is created per call, but the constructor calls it only once, so the index keeps
	 * just the one instance.
	 */
	private ArrayList<Integer> getGroup1Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_1_1);
		cityIds.add(R.string.provincer_1_2);
		cityIds.add(R.string.provincer_1_3);
		cityIds.add(R.string.provincer_1_4);
		cityIds.add(R.string.provincer_1_5);
		cityIds.add(R.string.provincer_1_6);
		cityIds.add(R.string.provincer_1_7);
		cityIds.add(R.string.provincer_1_8);
		cityIds.add(R.string.provincer_1_9);
		cityIds.add(R.string.provincer_1_10);
		cityIds.add(R.string.provincer_1_11);
		cityIds.add(R.string.provincer_1_12);
		cityIds.add(R.string.provincer_1_13);
		cityIds.add(R.string.provincer_1_14);
		cityIds.add(R.string.provincer_1_15);
		cityIds.add(R.string.provincer_1_16);
		cityIds.add(R.string.provincer_1_17);
		cityIds.add(R.string.provincer_1_18);
		return cityIds;
	}

	/**
	 * Returns 11 ids, provincer_2_1 to provincer_2_11. To add an entry, append provincer_2_12
	 * after the last add so that suffix order and list order stay equal.
	 */
	private ArrayList<Integer> getGroup2Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_2_1);
		cityIds.add(R.string.provincer_2_2);
		cityIds.add(R.string.provincer_2_3);
		cityIds.add(R.string.provincer_2_4);
		cityIds.add(R.string.provincer_2_5);
		cityIds.add(R.string.provincer_2_6);
		cityIds.add(R.string.provincer_2_7);
		cityIds.add(R.string.provincer_2_8);
		cityIds.add(R.string.provincer_2_9);
		cityIds.add(R.string.provincer_2_10);
		cityIds.add(R.string.provincer_2_11);
		return cityIds;
	}

	/**
	 * Returns 11 ids, provincer_3_1 to provincer_3_11, stored under the key R.string.provincer_3.
	 * Position k in the list holds suffix k+1.
	 */
	private ArrayList<Integer> getGroup3Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_3_1);
		cityIds.add(R.string.provincer_3_2);
		cityIds.add(R.string.provincer_3_3);
		cityIds.add(R.string.provincer_3_4);
		cityIds.add(R.string.provincer_3_5);
		cityIds.add(R.string.provincer_3_6);
		cityIds.add(R.string.provincer_3_7);
		cityIds.add(R.string.provincer_3_8);
		cityIds.add(R.string.provincer_3_9);
		cityIds.add(R.string.provincer_3_10);
		cityIds.add(R.string.provincer_3_11);
		return cityIds;
	}
	
	/**
	 * Returns 12 ids, provincer_4_1 to provincer_4_12. The list is not sorted later, so the add
	 * order here is the order callers see.
	 */
	private ArrayList<Integer> getGroup4Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_4_1);
		cityIds.add(R.string.provincer_4_2);
		cityIds.add(R.string.provincer_4_3);
		cityIds.add(R.string.provincer_4_4);
		cityIds.add(R.string.provincer_4_5);
		cityIds.add(R.string.provincer_4_6);
		cityIds.add(R.string.provincer_4_7);
		cityIds.add(R.string.provincer_4_8);
		cityIds.add(R.string.provincer_4_9);
		cityIds.add(R.string.provincer_4_10);
		cityIds.add(R.string.provincer_4_11);
		cityIds.add(R.string.provincer_4_12);
		return cityIds;
	}

	/**
	 * Returns 14 ids, provincer_5_1 to provincer_5_14, for the key R.string.provincer_5. For
	 * example, index 13 of getCityIds(R.string.provincer_5) is provincer_5_14.
	 */
	private ArrayList<Integer> getGroup5Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_5_1);
		cityIds.add(R.string.provincer_5_2);
		cityIds.add(R.string.provincer_5_3);
		cityIds.add(R.string.provincer_5_4);
		cityIds.add(R.string.provincer_5_5);
		cityIds.add(R.string.provincer_5_6);
		cityIds.add(R.string.provincer_5_7);
		cityIds.add(R.string.provincer_5_8);
		cityIds.add(R.string.provincer_5_9);
		cityIds.add(R.string.provincer_5_10);
		cityIds.add(R.string.provincer_5_11);
		cityIds.add(R.string.provincer_5_12);
		cityIds.add(R.string.provincer_5_13);
		cityIds.add(R.string.provincer_5_14);
		return cityIds;
	}

	/**
	 * Returns 9 ids, provincer_6_1 to provincer_6_9. With no duplicate adds, each id appears
	 * exactly once in this list.
	 */
	private ArrayList<Integer> getGroup6Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_6_1);
		cityIds.add(R.string.provincer_6_2);
		cityIds.add(R.string.provincer_6_3);
		cityIds.add(R.string.provincer_6_4);
		cityIds.add(R.string.provincer_6_5);
		cityIds.add(R.string.provincer_6_6);
		cityIds.add(R.string.provincer_6_7);
		cityIds.add(R.string.provincer_6_8);
		cityIds.add(R.string.provincer_6_9);
		return cityIds;
	}

	/**
	 * Returns 12 ids, provincer_7_1 to provincer_7_12, kept under R.string.provincer_7 for the
	 * lifetime of the index object.
	 */
	private ArrayList<Integer> getGroup7Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_7_1);
		cityIds.add(R.string.provincer_7_2);
		cityIds.add(R.string.provincer_7_3);
		cityIds.add(R.string.provincer_7_4);
		cityIds.add(R.string.provincer_7_5);
		cityIds.add(R.string.provincer_7_6);
		cityIds.add(R.string.provincer_7_7);
		cityIds.add(R.string.provincer_7_8);
		cityIds.add(R.string.provincer_7_9);
		cityIds.add(R.string.provincer_7_10);
		cityIds.add(R.string.provincer_7_11);
		cityIds.add(R.string.provincer_7_12);
		return cityIds;
	}

	/**
	 * Returns 19 ids, provincer_8_1 to provincer_8_19. After construction, the list's size is what
	 * getCityIds(R.string.provincer_8).size() reports, unless a caller has changed the shared
	 * list.
	 */
	private ArrayList<Integer> getGroup8Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_8_1);
		cityIds.add(R.string.provincer_8_2);
		cityIds.add(R.string.provincer_8_3);
		cityIds.add(R.string.provincer_8_4);
		cityIds.add(R.string.provincer_8_5);
		cityIds.add(R.string.provincer_8_6);
		cityIds.add(R.string.provincer_8_7);
		cityIds.add(R.string.provincer_8_8);
		cityIds.add(R.string.provincer_8_9);
		cityIds.add(R.string.provincer_8_10);
		cityIds.add(R.string.provincer_8_11);
		cityIds.add(R.string.provincer_8_12);
		cityIds.add(R.string.provincer_8_13);
		cityIds.add(R.string.provincer_8_14);
		cityIds.add(R.string.provincer_8_15);
		cityIds.add(R.string.provincer_8_16);
		cityIds.add(R.string.provincer_8_17);
		cityIds.add(R.string.provincer_8_18);
		cityIds.add(R.string.provincer_8_19);
		return cityIds;
	}

	/**
	 * Returns 13 ids, provincer_9_1 to provincer_9_13, stored under R.string.provincer_9.
	 */
	private ArrayList<Integer> getGroup9Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_9_1);
		cityIds.add(R.string.provincer_9_2);
		cityIds.add(R.string.provincer_9_3);
		cityIds.add(R.string.provincer_9_4);
		cityIds.add(R.string.provincer_9_5);
		cityIds.add(R.string.provincer_9_6);
		cityIds.add(R.string.provincer_9_7);
		cityIds.add(R.string.provincer_9_8);
		cityIds.add(R.string.provincer_9_9);
		cityIds.add(R.string.provincer_9_10);
		cityIds.add(R.string.provincer_9_11);
		cityIds.add(R.string.provincer_9_12);
		cityIds.add(R.string.provincer_9_13);
		return cityIds;
	}

	/**
	 * Returns 11 ids, provincer_10_1 to provincer_10_11. The key R.string.provincer_10 is a
	 * generated resource id, not the number 10, so getCityIds(10) does not reach this list.
	 */
	private ArrayList<Integer> getGroup10Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_10_1);
		cityIds.add(R.string.provincer_10_2);
		cityIds.add(R.string.provincer_10_3);
		cityIds.add(R.string.provincer_10_4);
		cityIds.add(R.string.provincer_10_5);
		cityIds.add(R.string.provincer_10_6);
		cityIds.add(R.string.provincer_10_7);
		cityIds.add(R.string.provincer_10_8);
		cityIds.add(R.string.provincer_10_9);
		cityIds.add(R.string.provincer_10_10);
		cityIds.add(R.string.provincer_10_11);
		return cityIds;
	}

	/**
	 * Returns 16 ids, provincer_11_1 to provincer_11_16, in ascending suffix order.
	 */
	private ArrayList<Integer> getGroup11Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_11_1);
		cityIds.add(R.string.provincer_11_2);
		cityIds.add(R.string.provincer_11_3);
		cityIds.add(R.string.provincer_11_4);
		cityIds.add(R.string.provincer_11_5);
		cityIds.add(R.string.provincer_11_6);
		cityIds.add(R.string.provincer_11_7);
		cityIds.add(R.string.provincer_11_8);
		cityIds.add(R.string.provincer_11_9);
		cityIds.add(R.string.provincer_11_10);
		cityIds.add(R.string.provincer_11_11);
		cityIds.add(R.string.provincer_11_12);
		cityIds.add(R.string.provincer_11_13);
		cityIds.add(R.string.provincer_11_14);
		cityIds.add(R.string.provincer_11_15);
		cityIds.add(R.string.provincer_11_16);
		return cityIds;
	}

	/**
	 * Returns 9 ids, provincer_12_1 to provincer_12_9, stored under R.string.provincer_12.
	 */
	private ArrayList<Integer> getGroup12Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_12_1);
		cityIds.add(R.string.provincer_12_2);
		cityIds.add(R.string.provincer_12_3);
		cityIds.add(R.string.provincer_12_4);
		cityIds.add(R.string.provincer_12_5);
		cityIds.add(R.string.provincer_12_6);
		cityIds.add(R.string.provincer_12_7);
		cityIds.add(R.string.provincer_12_8);
		cityIds.add(R.string.provincer_12_9);
		return cityIds;
	}

	/**
	 * Returns 11 ids, provincer_13_1 to provincer_13_11. Each entry is an autoboxed Integer
	 * holding a resource id, not the text it names.
	 */
	private ArrayList<Integer> getGroup13Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_13_1);
		cityIds.add(R.string.provincer_13_2);
		cityIds.add(R.string.provincer_13_3);
		cityIds.add(R.string.provincer_13_4);
		cityIds.add(R.string.provincer_13_5);
		cityIds.add(R.string.provincer_13_6);
		cityIds.add(R.string.provincer_13_7);
		cityIds.add(R.string.provincer_13_8);
		cityIds.add(R.string.provincer_13_9);
		cityIds.add(R.string.provincer_13_10);
		cityIds.add(R.string.provincer_13_11);
		return cityIds;
	}
	
	/**
	 * Returns 17 ids, provincer_14_1 to provincer_14_17, for the key R.string.provincer_14.
	 */
	private ArrayList<Integer> getGroup14Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_14_1);
		cityIds.add(R.string.provincer_14_2);
		cityIds.add(R.string.provincer_14_3);
		cityIds.add(R.string.provincer_14_4);
		cityIds.add(R.string.provincer_14_5);
		cityIds.add(R.string.provincer_14_6);
		cityIds.add(R.string.provincer_14_7);
		cityIds.add(R.string.provincer_14_8);
		cityIds.add(R.string.provincer_14_9);
		cityIds.add(R.string.provincer_14_10);
		cityIds.add(R.string.provincer_14_11);
		cityIds.add(R.string.provincer_14_12);
		cityIds.add(R.string.provincer_14_13);
		cityIds.add(R.string.provincer_14_14);
		cityIds.add(R.string.provincer_14_15);
		cityIds.add(R.string.provincer_14_16);
		cityIds.add(R.string.provincer_14_17);
		return cityIds;
	}

	/**
	 * Returns 17 ids, provincer_15_1 to provincer_15_17. This has the same count as the list for
	 * key 14, but the two lists are separate objects, so changing one does not affect the other.
	 */
	private ArrayList<Integer> getGroup15Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_15_1);
		cityIds.add(R.string.provincer_15_2);
		cityIds.add(R.string.provincer_15_3);
		cityIds.add(R.string.provincer_15_4);
		cityIds.add(R.string.provincer_15_5);
		cityIds.add(R.string.provincer_15_6);
		cityIds.add(R.string.provincer_15_7);
		cityIds.add(R.string.provincer_15_8);
		cityIds.add(R.string.provincer_15_9);
		cityIds.add(R.string.provincer_15_10);
		cityIds.add(R.string.provincer_15_11);
		cityIds.add(R.string.provincer_15_12);
		cityIds.add(R.string.provincer_15_13);
		cityIds.add(R.string.provincer_15_14);
		cityIds.add(R.string.provincer_15_15);
		cityIds.add(R.string.provincer_15_16);
		cityIds.add(R.string.provincer_15_17);
		return cityIds;
	}

	/**
	 * Returns 13 ids, provincer_16_1 to provincer_16_13, in ascending suffix order.
	 */
	private ArrayList<Integer> getGroup16Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_16_1);
		cityIds.add(R.string.provincer_16_2);
		cityIds.add(R.string.provincer_16_3);
		cityIds.add(R.string.provincer_16_4);
		cityIds.add(R.string.provincer_16_5);
		cityIds.add(R.string.provincer_16_6);
		cityIds.add(R.string.provincer_16_7);
		cityIds.add(R.string.provincer_16_8);
		cityIds.add(R.string.provincer_16_9);
		cityIds.add(R.string.provincer_16_10);
		cityIds.add(R.string.provincer_16_11);
		cityIds.add(R.string.provincer_16_12);
		cityIds.add(R.string.provincer_16_13);
		return cityIds;
	}

	/**
	 * Returns 14 ids, provincer_17_1 to provincer_17_14, stored under R.string.provincer_17.
	 */
	private ArrayList<Integer> getGroup17Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_17_1);
		cityIds.add(R.string.provincer_17_2);
		cityIds.add(R.string.provincer_17_3);
		cityIds.add(R.string.provincer_17_4);
		cityIds.add(R.string.provincer_17_5);
		cityIds.add(R.string.provincer_17_6);
		cityIds.add(R.string.provincer_17_7);
		cityIds.add(R.string.provincer_17_8);
		cityIds.add(R.string.provincer_17_9);
		cityIds.add(R.string.provincer_17_10);
		cityIds.add(R.string.provincer_17_11);
		cityIds.add(R.string.provincer_17_12);
		cityIds.add(R.string.provincer_17_13);
		cityIds.add(R.string.provincer_17_14);
		return cityIds;
	}

	/**
	 * Returns 21 ids, provincer_18_1 to provincer_18_21, one of the two 21-entry lists; the other
	 * belongs to key 22.
	 */
	private ArrayList<Integer> getGroup18Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_18_1);
		cityIds.add(R.string.provincer_18_2);
		cityIds.add(R.string.provincer_18_3);
		cityIds.add(R.string.provincer_18_4);
		cityIds.add(R.string.provincer_18_5);
		cityIds.add(R.string.provincer_18_6);
		cityIds.add(R.string.provincer_18_7);
		cityIds.add(R.string.provincer_18_8);
		cityIds.add(R.string.provincer_18_9);
		cityIds.add(R.string.provincer_18_10);
		cityIds.add(R.string.provincer_18_11);
		cityIds.add(R.string.provincer_18_12);
		cityIds.add(R.string.provincer_18_13);
		cityIds.add(R.string.provincer_18_14);
		cityIds.add(R.string.provincer_18_15);
		cityIds.add(R.string.provincer_18_16);
		cityIds.add(R.string.provincer_18_17);
		cityIds.add(R.string.provincer_18_18);
		cityIds.add(R.string.provincer_18_19);
		cityIds.add(R.string.provincer_18_20);
		cityIds.add(R.string.provincer_18_21);
		return cityIds;
	}

	/**
	 * Returns 14 ids, provincer_19_1 to provincer_19_14, for the key R.string.provincer_19.
	 */
	private ArrayList<Integer> getGroup19Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_19_1);
		cityIds.add(R.string.provincer_19_2);
		cityIds.add(R.string.provincer_19_3);
		cityIds.add(R.string.provincer_19_4);
		cityIds.add(R.string.provincer_19_5);
		cityIds.add(R.string.provincer_19_6);
		cityIds.add(R.string.provincer_19_7);
		cityIds.add(R.string.provincer_19_8);
		cityIds.add(R.string.provincer_19_9);
		cityIds.add(R.string.provincer_19_10);
		cityIds.add(R.string.provincer_19_11);
		cityIds.add(R.string.provincer_19_12);
		cityIds.add(R.string.provincer_19_13);
		cityIds.add(R.string.provincer_19_14);
		return cityIds;
	}

	/**
	 * Returns 19 ids, provincer_20_1 to provincer_20_19, in ascending suffix order.
	 */
	private ArrayList<Integer> getGroup20Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_20_1);
		cityIds.add(R.string.provincer_20_2);
		cityIds.add(R.string.provincer_20_3);
		cityIds.add(R.string.provincer_20_4);
		cityIds.add(R.string.provincer_20_5);
		cityIds.add(R.string.provincer_20_6);
		cityIds.add(R.string.provincer_20_7);
		cityIds.add(R.string.provincer_20_8);
		cityIds.add(R.string.provincer_20_9);
		cityIds.add(R.string.provincer_20_10);
		cityIds.add(R.string.provincer_20_11);
		cityIds.add(R.string.provincer_20_12);
		cityIds.add(R.string.provincer_20_13);
		cityIds.add(R.string.provincer_20_14);
		cityIds.add(R.string.provincer_20_15);
		cityIds.add(R.string.provincer_20_16);
		cityIds.add(R.string.provincer_20_17);
		cityIds.add(R.string.provincer_20_18);
		cityIds.add(R.string.provincer_20_19);
		return cityIds;
	}

	/**
	 * Returns 40 ids, provincer_21_1 to provincer_21_40, the largest list in the index. For
	 * example, getCityIds(R.string.provincer_21).get(39) is provincer_21_40.
	 */
	private ArrayList<Integer> getGroup21Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_21_1);
		cityIds.add(R.string.provincer_21_2);
		cityIds.add(R.string.provincer_21_3);
		cityIds.add(R.string.provincer_21_4);
		cityIds.add(R.string.provincer_21_5);
		cityIds.add(R.string.provincer_21_6);
		cityIds.add(R.string.provincer_21_7);
		cityIds.add(R.string.provincer_21_8);
		cityIds.add(R.string.provincer_21_9);
		cityIds.add(R.string.provincer_21_10);
		cityIds.add(R.string.provincer_21_11);
		cityIds.add(R.string.provincer_21_12);
		cityIds.add(R.string.provincer_21_13);
		cityIds.add(R.string.provincer_21_14);
		cityIds.add(R.string.provincer_21_15);
		cityIds.add(R.string.provincer_21_16);
		cityIds.add(R.string.provincer_21_17);
		cityIds.add(R.string.provincer_21_18);
		cityIds.add(R.string.provincer_21_19);
		cityIds.add(R.string.provincer_21_20);
		cityIds.add(R.string.provincer_21_21);
		cityIds.add(R.string.provincer_21_22);
		cityIds.add(R.string.provincer_21_23);
		cityIds.add(R.string.provincer_21_24);
		cityIds.add(R.string.provincer_21_25);
		cityIds.add(R.string.provincer_21_26);
		cityIds.add(R.string.provincer_21_27);
		cityIds.add(R.string.provincer_21_28);
		cityIds.add(R.string.provincer_21_29);
		cityIds.add(R.string.provincer_21_30);
		cityIds.add(R.string.provincer_21_31);
		cityIds.add(R.string.provincer_21_32);
		cityIds.add(R.string.provincer_21_33);
		cityIds.add(R.string.provincer_21_34);
		cityIds.add(R.string.provincer_21_35);
		cityIds.add(R.string.provincer_21_36);
		cityIds.add(R.string.provincer_21_37);
		cityIds.add(R.string.provincer_21_38);
		cityIds.add(R.string.provincer_21_39);
		cityIds.add(R.string.provincer_21_40);
		return cityIds;
	}

	/**
	 * Returns 21 ids, provincer_22_1 to provincer_22_21, stored under R.string.provincer_22.
	 */
	private ArrayList<Integer> getGroup22Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_22_1);
		cityIds.add(R.string.provincer_22_2);
		cityIds.add(R.string.provincer_22_3);
		cityIds.add(R.string.provincer_22_4);
		cityIds.add(R.string.provincer_22_5);
		cityIds.add(R.string.provincer_22_6);
		cityIds.add(R.string.provincer_22_7);
		cityIds.add(R.string.provincer_22_8);
		cityIds.add(R.string.provincer_22_9);
		cityIds.add(R.string.provincer_22_10);
		cityIds.add(R.string.provincer_22_11);
		cityIds.add(R.string.provincer_22_12);
		cityIds.add(R.string.provincer_22_13);
		cityIds.add(R.string.provincer_22_14);
		cityIds.add(R.string.provincer_22_15);
		cityIds.add(R.string.provincer_22_16);
		cityIds.add(R.string.provincer_22_17);
		cityIds.add(R.string.provincer_22_18);
		cityIds.add(R.string.provincer_22_19);
		cityIds.add(R.string.provincer_22_20);
		cityIds.add(R.string.provincer_22_21);
		return cityIds;
	}

	/**
	 * Returns 9 ids, provincer_23_1 to provincer_23_9, in ascending suffix order.
	 */
	private ArrayList<Integer> getGroup23Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_23_1);
		cityIds.add(R.string.provincer_23_2);
		cityIds.add(R.string.provincer_23_3);
		cityIds.add(R.string.provincer_23_4);
		cityIds.add(R.string.provincer_23_5);
		cityIds.add(R.string.provincer_23_6);
		cityIds.add(R.string.provincer_23_7);
		cityIds.add(R.string.provincer_23_8);
		cityIds.add(R.string.provincer_23_9);
		return cityIds;
	}
	
	/**
	 * Returns 16 ids, provincer_24_1 to provincer_24_16, for the key R.string.provincer_24.
	 */
	private ArrayList<Integer> getGroup24Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_24_1);
		cityIds.add(R.string.provincer_24_2);
		cityIds.add(R.string.provincer_24_3);
		cityIds.add(R.string.provincer_24_4);
		cityIds.add(R.string.provincer_24_5);
		cityIds.add(R.string.provincer_24_6);
		cityIds.add(R.string.provincer_24_7);
		cityIds.add(R.string.provincer_24_8);
		cityIds.add(R.string.provincer_24_9);
		cityIds.add(R.string.provincer_24_10);
		cityIds.add(R.string.provincer_24_11);
		cityIds.add(R.string.provincer_24_12);
		cityIds.add(R.string.provincer_24_13);
		cityIds.add(R.string.provincer_24_14);
		cityIds.add(R.string.provincer_24_15);
		cityIds.add(R.string.provincer_24_16);
		return cityIds;
	}
	
	/**
	 * Returns 7 ids, provincer_25_1 to provincer_25_7. Only key 29's list is shorter.
	 */
	private ArrayList<Integer> getGroup25Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_25_1);
		cityIds.add(R.string.provincer_25_2);
		cityIds.add(R.string.provincer_25_3);
		cityIds.add(R.string.provincer_25_4);
		cityIds.add(R.string.provincer_25_5);
		cityIds.add(R.string.provincer_25_6);
		cityIds.add(R.string.provincer_25_7);
		return cityIds;
	}

	/**
	 * Returns 10 ids, provincer_26_1 to provincer_26_10, stored under R.string.provincer_26.
	 */
	private ArrayList<Integer> getGroup26Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_26_1);
		cityIds.add(R.string.provincer_26_2);
		cityIds.add(R.string.provincer_26_3);
		cityIds.add(R.string.provincer_26_4);
		cityIds.add(R.string.provincer_26_5);
		cityIds.add(R.string.provincer_26_6);
		cityIds.add(R.string.provincer_26_7);
		cityIds.add(R.string.provincer_26_8);
		cityIds.add(R.string.provincer_26_9);
		cityIds.add(R.string.provincer_26_10);
		return cityIds;
	}

	/**
	 * Returns 14 ids, provincer_27_1 to provincer_27_14, in ascending suffix order.
	 */
	private ArrayList<Integer> getGroup27Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_27_1);
		cityIds.add(R.string.provincer_27_2);
		cityIds.add(R.string.provincer_27_3);
		cityIds.add(R.string.provincer_27_4);
		cityIds.add(R.string.provincer_27_5);
		cityIds.add(R.string.provincer_27_6);
		cityIds.add(R.string.provincer_27_7);
		cityIds.add(R.string.provincer_27_8);
		cityIds.add(R.string.provincer_27_9);
		cityIds.add(R.string.provincer_27_10);
		cityIds.add(R.string.provincer_27_11);
		cityIds.add(R.string.provincer_27_12);
		cityIds.add(R.string.provincer_27_13);
		cityIds.add(R.string.provincer_27_14);
		return cityIds;
	}

	/**
	 * Returns 8 ids, provincer_28_1 to provincer_28_8, for the key R.string.provincer_28.
	 */
	private ArrayList<Integer> getGroup28Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_28_1);
		cityIds.add(R.string.provincer_28_2);
		cityIds.add(R.string.provincer_28_3);
		cityIds.add(R.string.provincer_28_4);
		cityIds.add(R.string.provincer_28_5);
		cityIds.add(R.string.provincer_28_6);
		cityIds.add(R.string.provincer_28_7);
		cityIds.add(R.string.provincer_28_8);
		return cityIds;
	}

	/**
	 * Returns 5 ids, provincer_29_1 to provincer_29_5, the shortest list, so
	 * getCityIds(R.string.provincer_29) has size 5.
	 */
	private ArrayList<Integer> getGroup29Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_29_1);
		cityIds.add(R.string.provincer_29_2);
		cityIds.add(R.string.provincer_29_3);
		cityIds.add(R.string.provincer_29_4);
		cityIds.add(R.string.provincer_29_5);
		return cityIds;
	}
	
	/**
	 * Returns 14 ids, provincer_30_1 to provincer_30_14, for the last key added in the
	 * constructor. A provincer_31 entry would need its own builder, a put in the constructor and
	 * an add in getProvinceIds.
	 */
	private ArrayList<Integer> getGroup30Ids() {
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		cityIds.add(R.string.provincer_30_1);
		cityIds.add(R.string.provincer_30_2);
		cityIds.add(R.string.provincer_30_3);
		cityIds.add(R.string.provincer_30_4);
		cityIds.add(R.string.provincer_30_5);
		cityIds.add(R.string.provincer_30_6);
		cityIds.add(R.string.provincer_30_7);
		cityIds.add(R.string.provincer_30_8);
		cityIds.add(R.string.provincer_30_9);
		cityIds.add(R.string.provincer_30_10);
		cityIds.add(R.string.provincer_30_11);
		cityIds.add(R.string.provincer_30_12);
		cityIds.add(R.string.provincer_30_13);
		cityIds.add(R.string.provincer_30_14);
		return cityIds;
	}
}
