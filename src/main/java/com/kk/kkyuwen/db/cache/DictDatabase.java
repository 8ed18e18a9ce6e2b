/*
 * Holds one lazily created instance that opens a read-only SQLite file in the cache "dict/"
 * directory and passes lookups to ZiQuery and CiziQuery. Every public query first calls openDb,
 * which opens the file once and keeps the connection and its version. When the file is absent or
 * fails to open, queries return empty results instead of throwing. getDictations picks random word
 * groups for single-character entries, then adds stroke values per character looked up through
 * ZiDatabase. close resets the state, so the next query reopens the file.
 */
package com.kk.kkyuwen.db.cache;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.kk.kkyuwen.db.CorruptionReporter;
import com.kk.kkyuwen.db.cache.ZiQuery.CiZuItem;
import com.kk.kkyuwen.db.zidian.ZiDatabase;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FileChecksum;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DictDatabase   {
	private static final String DB_NAME = "ciku_yuwen.db";
	private static DictDatabase instance;
	private boolean isOpen;
	private SQLiteDatabase database;
	private int version;

	private DictDatabase() {
	}

	/**
	 * The directory is created only on the call that builds the instance; the database file itself
	 * is not checked here.
	 */
	public static DictDatabase getInstance() {
		if (instance == null) {
			instance = new DictDatabase();
			String dDir = UserManager.getCacheDir() + "dict/";
			File fDir = new File(dDir);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
		}
		return instance;
	}

	public String getDictDir() {
		return UserManager.getCacheDir() + "dict/";
	}

	public String getDbName() {
		return DB_NAME;
	}

	public boolean isDbExists() {
		String fullPath = getDictDir() + DB_NAME;
		File file = new File(fullPath);
		return file.exists();
	}

	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		isOpen = false;
	}

	/**
	 * Opens the file if needed; 0 means the file is missing or could not be opened.
	 */
	public int getVersion() {
		if (openDb()) {
			return version;
		} else {
			return 0;
		}
	}

	/**
	 * Returns FileChecksum.computeFileCrc of the database file's path.
	 */
	public long getDbSize() {
		String fullPath = getDictDir() + DB_NAME;
		return FileChecksum.computeFileCrc(fullPath);
	}

	/**
	 * Returns an empty list when the database can't open or there are no input entries. Otherwise
	 * pickCiZu chooses groups and fillBihuashu fills stroke values on the entries and on the
	 * groups chosen.
	 */
	public ArrayList<Dictation> getDictations(ArrayList<Dictation> kewenWords,int wCount ,int maxStrokes ,boolean isRandomCount ,long source){

		ArrayList<Dictation> retDictations = null;
		if(!openDb()){
			retDictations = new ArrayList<Dictation>(0);
		}else{
			if(kewenWords == null || kewenWords.size()<=0){
				retDictations = new ArrayList<Dictation>(0);
			}else{
					retDictations = pickCiZu(kewenWords,wCount,maxStrokes,source,isRandomCount);
					this.fillBihuashu(retDictations);
			}
		}
		return retDictations;
	}

	/**
	 * Two passes: first collect each distinct character of every word and its chosen groups, so
	 * ZiDatabase is asked once. Then add each character's value onto the matching Word. Entries
	 * with a null mWordInfo are skipped in both passes.
	 */
	private void fillBihuashu(ArrayList<Dictation> retDictations) {
		List<String> bihuaList = new ArrayList<String>();
		for(Dictation dictation:retDictations){
			Word currentWord = dictation.mWordInfo;
			if(currentWord != null){
				char[] zi = currentWord.mWord.toCharArray();
				for(char z : zi){
					if (!bihuaList.contains(z + "")) {
						bihuaList.add(z + "");
					}
				}
				Word[] cizu = dictation.mArrayCizus;
				for(Word word: cizu){
					char[] zizis = word.mWord.toCharArray();
					for(char zizi :zizis ){
					if (!bihuaList.contains(zizi + "")) {
						bihuaList.add(zizi + "");
					}
				}
				}
			}
		}
		
		Map<String,Integer> indexMap = ZiDatabase.getInstance().getIndexMap(bihuaList);
		for(Dictation dictation:retDictations){
			Word currentWord = dictation.mWordInfo;
			if(currentWord != null){
				char[] zishus = currentWord.mWord.toCharArray();
				for (char zishu : zishus) {
					String currentChar = zishu +"";
					try{
						// Each character's map entry is added onto mBihuashu in turn. Any
						// exception here goes to DebugUtils and the loop continues with the next
						// character.
						currentWord.mBihuashu = currentWord.mBihuashu + indexMap.get(currentChar);							
						}catch(Exception e){
							DebugUtils.throwIfDebuggableWithMessage(" this word is no selete bihuashu :" + currentChar);
					}
				}
				
				Word[] cizu = dictation.mArrayCizus;
				for(Word word: cizu){
					char[] zizins = word.mWord.toCharArray();
					for (char s : zizins) {
						String currentChar = "" + s;
						try{
						word.mBihuashu = word.mBihuashu + indexMap.get(currentChar);
						}catch(Exception e){
							DebugUtils.throwIfDebuggableWithMessage(" this word is no selete bihuashu :" + currentChar);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Multi-character words pass through unchanged. A single character is looked up by its word
	 * and pinyin. pickedCiziList is shared across all entries, so one group word is chosen at most
	 * once per call. Candidates need strokeCount above 0, and with isRandomCount also at most
	 * maxStrokes.
	 */
	private ArrayList<Dictation> pickCiZu(ArrayList<Dictation> dictations,int wCount ,int maxStrokes ,long source ,boolean isRandomCount){
		ZiQuery.ZiInfo mZiInfo ;
		ArrayList<Dictation> retDictations = new ArrayList<Dictation>();
		List<String> pickedCiziList = new ArrayList<String>();
		for (Dictation dictation: dictations){
			if(dictation.mWordInfo.mWord.length()>1){
				retDictations.add(dictation);
				continue;
			}else{
				  mZiInfo =  ZiQuery.queryZi(database, dictation.mWordInfo.mWord,dictation.mWordInfo.mWordPinyin, source);
				// ciZus is null when no row matched, the lookup failed, or the stored group text
				// was too short; the entry is then kept as is.
				if(mZiInfo.ciZus == null){
					retDictations.add(dictation);
					continue;
				}else{
					List<CiZuItem> ciZuItems = new ArrayList<CiZuItem>();
					int i = 0;
					CiZuItem temp = null;
					for(i= 0;i<mZiInfo.ciZus.length;i++){
						temp = mZiInfo.ciZus[i];
						if(isRandomCount){
							if(temp.strokeCount <=maxStrokes && temp.strokeCount>0&&!pickedCiziList.contains(temp.word)){
								ciZuItems.add(temp);
							}
						}else{
							if(temp.strokeCount >0 &&!pickedCiziList.contains(temp.word)){
								ciZuItems.add(temp);
							}
						}
					}
					
					int totalCiZuCount = ciZuItems.size();
					// Example: 5 candidates with wCount 3 gives 3 picks; 2 candidates give 2; 0
					// candidates leave mArrayCizus untouched but still keep the entry.
					int randomCount = Math.min(totalCiZuCount, wCount);
					if(randomCount >0){
						List<Integer> indexList = new ArrayList<Integer>();
						i = 0;
						int j;
						dictation.mArrayCizus = new Word[randomCount];
						// collect distinct random indexes into ciZuItems
						while(indexList.size()<randomCount){
							j = (int)(Math.random() * totalCiZuCount );
							if (!indexList.contains(j)) {
								indexList.add(j);
							}
						}
								
						for(i =0 ;i<randomCount;i++){
							temp = ciZuItems.get(indexList.get(i));
							pickedCiziList.add(temp.word);
							// Each pick becomes a Word copied from its item and given the source
							// word's unit and book info; its word joins pickedCiziList, which the
							// filter above checks.
							dictation.mArrayCizus[i] = new Word(temp);
							dictation.mArrayCizus[i].setKewenUnitBookInfo(dictation.mWordInfo);
						}
					}
					retDictations.add(dictation);
				}

			}
				
		}
		return retDictations;
	}

	/**
	 * Only the first character is used: "ab" is looked up as "a". The result holds every summary
	 * row for that character whose ciZus is non-null, and it is empty when the database is closed
	 * or c is empty.
	 */
	public List<ZiQuery.ZiInfo> queryZi(String c, long source) {

		List<ZiQuery.ZiInfo> infos = new ArrayList<ZiQuery.ZiInfo>();
		if (!openDb()) {
			return infos;
		}
		if(TextUtils.isEmpty(c))
			return infos;
		if (c.length() > 1)
			c = c.substring(0,1);
		List<ZiQuery.ZiInfo> ziInfos = 	ZiQuery.queryZiList(database, c, source);
		for (ZiQuery.ZiInfo ziInfo: ziInfos
			 ) {
			infos.add(ziInfo);
		}
		return infos;
	}

	public CiziQuery.CiziInfo queryCiziById(int id, long source) {
		if (!openDb()) {
			return new CiziQuery.CiziInfo();
		}
		return CiziQuery.queryById(database, id, source);
	}

	public CiziQuery.CiziInfo queryCiziByCi(String c, long source) {
		if (!openDb()) {
			return new CiziQuery.CiziInfo();
		}
		return CiziQuery.queryByCi(database, c, source);
	}

	/**
	 * After one successful open this returns true at once. A missing file returns false without a
	 * report. SDK 15 and below use the three-argument open; later versions also pass a
	 * CorruptionReporter.
	 */
	private boolean openDb() {
		if (isOpen) {
			return true;
		}
		String fullPath = getDictDir() + DB_NAME;
		File file = new File(fullPath);
		boolean fileExists = file.exists();
		if (!fileExists) {
			return false;
		}

		int flag = SQLiteDatabase.OPEN_READONLY;

		try {
			if(Build.VERSION.SDK_INT<=15)
				database = SQLiteDatabase.openDatabase(fullPath, null, flag);
			else
				database = SQLiteDatabase.openDatabase(fullPath, null, flag, new CorruptionReporter());
			// SQLiteDatabase.getVersion reads the file's user_version; getVersion returns this
			// cached value.
			this.version = database.getVersion();
			isOpen = true;
		} catch (Exception e) {
			StackTraceElement currentElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(currentElement.getFileName() + ":"
					+ currentElement.getLineNumber(),e.toString());
			// close clears database and isOpen, so the next query tries to open the file again.
			close();
			return false;
		}
		return true;
	}
}
