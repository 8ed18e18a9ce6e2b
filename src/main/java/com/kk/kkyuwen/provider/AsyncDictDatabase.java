/*
 * Runs the app's settings, kewen history, favorite-word, local-record, voice-file and book-info
 * work on one DatabaseWorker thread behind a single shared instance. Each public request method
 * packs its arguments into an Object[] with the request code and context in the first two slots,
 * enqueues it under an OP_ code and returns at once. process switches on that code to a handle
 * method, which casts the array back by position and calls a DAO, a table class, the file system
 * or the collection library. The result then goes to sendReply, either directly or, for the
 * favorite operations, from a collection listener. getInstance checks that it is on the main
 * thread, so callbacks are delivered back on the main looper.
 */
package com.kk.kkyuwen.provider;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import com.kk.kkyuwen.activity.FavoritesActivity;
import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.c.migration.DictationWord;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.BookInfoResp;
import com.kk.kkyuwen.util.Digest;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.DictationResultDialog;
import com.kk.sync.collection.CollectionCallback;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncDictDatabase extends AsyncDatabase {
	/**
	 * Operation codes carried in Request.code; each must be distinct and have a case in process,
	 * or the request falls to the default branch and gets no reply.
	 */
	private static final int OP_GET_INT_SETTING = 1;
	private static final int OP_CHECK_FLAG = 2;

	private static final int OP_IS_FAVORITE = 3;
	private static final int OP_UPDATE_WORD = 4;
	private static final int OP_DELETE_WORD = 5;
	private static final int OP_LOAD_FAVORITES = 6;
	
	private static final int OP_GET_WORD_COUNT = 7;
	private static final int OP_UPDATE_BOOK_WORDS = 8;
	private static final int OP_GET_KEWEN_STATE = 9;
	private static final int OP_SAVE_KEWEN = 10;
	
	private static final int OP_GET_STUDY_TIME = 11;
	private static final int OP_GET_KEWEN = 12;
	
	private static final int OP_SET_FLAG_H = 13;
	private static final int OP_SET_FLAG_J = 14;
	private static final int OP_SET_FLAG_I = 15;
	

	private static final int OP_FIND_CHANGED_VOICES = 16;

	private static final int OP_GET_BOOK_FLAG = 17;

    private static final int OP_GET_COUNT_FOR = 18;
    private static final int OP_UPDATE_VOICE = 19;

	private static final int OP_SAVE_BOOK_INFOS = 20;

	
	/**
	 * The single worker, so requests of this database never run concurrently with each other; the
	 * private constructor starts it.
	 */
	private DatabaseWorker mWorker = new DatabaseWorker();
	
	private static AsyncDictDatabase sInstance;
	
	public static AsyncDictDatabase getInstance(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
		// Lazily created without locking, which relies on every call coming from the main thread
		// checked above; only the first caller's context is used, reduced to its application
		// context by the base constructor.
		if (sInstance == null) sInstance = new AsyncDictDatabase(context);
		return sInstance;
	}

	private AsyncDictDatabase(Context appContext) {
		super(appContext);
		mWorker.start();
	}
	
	/**
	 * Like the other request methods, nothing is queued when callback is null, so the work does
	 * not run at all; the worker reads the array by index, so slot order here must match the
	 * handler. This one replies with SettingDao's current book id as an Integer.
	 */
	public void requestGetIntSetting(int requestCode, Context context, Callback callback) {
		if (callback != null) {
			Object an = new Object[] { requestCode, context };
			mWorker.enqueue(OP_GET_INT_SETTING, an, callback);
		}
	}

    public void requestGetWordCount(int requestCode, Context context, int bookId, Callback callback) {
        if (callback != null) {
            Object an = new Object[] { requestCode, context, bookId };
            mWorker.enqueue(OP_GET_WORD_COUNT, an, callback);
        }
    }

	/**
	 * handleCheckFlag stores flagValue as the current book id through SettingDao.setCurrentBookId
	 * and replies with that call's Boolean.
	 */
	public void requestCheckFlag(int requestCode, Context context, int flagValue, Callback callback) {
		if (callback != null) {
			Object ca = new Object[] { requestCode, context, flagValue };
			mWorker.enqueue(OP_CHECK_FLAG, ca, callback);
		}
	}

	public void requestSaveKewen(int requestCode, Context context, Kewen kewen, Callback callback) {
		if (callback != null) {
			Object dk = new Object[] { requestCode, context, kewen };
			mWorker.enqueue(OP_SAVE_KEWEN, dk, callback);
		}
	}

	public void requestLoadFavorites(int requestCode, Context context, int bookId, Callback callback) {
		if (callback != null) {
			Object an = new Object[] { requestCode, context, bookId };
			mWorker.enqueue(OP_LOAD_FAVORITES, an, callback);
		}
	}

    /**
     * Replies with the book's whole kewen history list, while requestGetKewen below replies with
     * only the latest entry for the book.
     */
    public void requestGetKewenState(int requestCode, Context context, int bookId, Callback callback) {
        if(callback != null) {
            Object dk = new Object[] { requestCode, context, bookId };
            mWorker.enqueue(OP_GET_KEWEN_STATE, dk, callback);
        }
    }

    public void requestGetKewen(int requestCode, Context context, int bookId, Callback callback) {
        if(callback != null) {
            Object dk = new Object[] { requestCode, context, bookId };
            mWorker.enqueue(OP_GET_KEWEN, dk, callback);
        }
    }

	/**
	 * The entry itself is queued; handleIsFavorite adds it to the collection through
	 * DictationWord.fromWordEntry and replies with whether the add returned OK.
	 */
	public void requestIsFavorite(int requestCode, Context context, FavoriteData.WordEntry entry, Callback callback) {
		if (callback != null) {
			Object ca = new Object[] { requestCode, context, entry };
			mWorker.enqueue(OP_IS_FAVORITE, ca, callback);
		}
	}

	/**
	 * entry's fields are read here on the caller's thread, so entry must be non-null;
	 * handleUpdateWord builds a DictationWord from the word and the book id as a string and
	 * removes it from the collection.
	 */
	public void requestUpdateWord(int requestCode, Context context, FavoriteData.WordEntry entry, Callback callback) {
		if (callback != null) {
			Object an = new Object[] { requestCode, context, entry.bookId, entry.kewenId, entry.word };
			mWorker.enqueue(OP_UPDATE_WORD, an, callback);
		}
	}

	/**
	 * Same packing as requestUpdateWord; handleDeleteWord queries the collection for that word and
	 * replies true only when the library answers OK with a nonzero state.
	 */
	public void requestDeleteWord(int requestCode, Context context, FavoriteData.WordEntry entry, Callback callback) {
		if (callback != null) {
			Object ca = new Object[] { requestCode, context, entry.bookId, entry.kewenId, entry.word };
			mWorker.enqueue(OP_DELETE_WORD, ca, callback);
		}
	}

	/**
	 * kewen must be non-null because its ids are read here; the reply is a Long study time.
	 */
	public void requestGetStudyTime(int requestCode, Context context, Kewen kewen, Callback callback) {
		if (callback != null) {
			Object oa = new Object[] { requestCode, context, kewen.mBookId, kewen.mKewenId };
			mWorker.enqueue(OP_GET_STUDY_TIME, oa, callback);
		}
	}
	
	/**
	 * The list object itself goes to the worker, which sets each item's favorite field and replies
	 * with the same list, so the caller should leave it alone until onResult.
	 */
	public void requestUpdateBookWords(int requestCode, Context context, List<DictationResultDialog.ResultItem> resultItems, Callback callback) {
		if (callback != null) {
			Object an = new Object[] { requestCode, context, resultItems };
			mWorker.enqueue(OP_UPDATE_BOOK_WORDS, an, callback);
		}
	}

	public void requestSetFlagH(int requestCode, Context context, boolean flagValue, Callback callback) {
		if (callback != null) {
			Object ca = new Object[] { requestCode, context, flagValue };
			mWorker.enqueue(OP_SET_FLAG_H, ca, callback);
		}
	}

	public void requestSetFlagI(int requestCode, Context context, boolean flagValue, Callback callback) {
		if (callback != null) {
			Object ca = new Object[] { requestCode, context, flagValue };
			mWorker.enqueue(OP_SET_FLAG_I, ca, callback);
		}
	}

	/**
	 * The int in the third slot becomes the file-name prefix in handleFindChangedVoices;
	 * localVoices maps a voice file id to the SHA-1 the caller already knows.
	 */
	public void requestFindChangedVoices(int requestCode, Context context, int bookId, SparseArray<String> localVoices, Callback callback) {
		if (callback != null) {
			Object an = new Object[] { requestCode, context, bookId, localVoices };
			mWorker.enqueue(OP_FIND_CHANGED_VOICES, an, callback);
		}
	}
	
	public void requestSetFlagJ(int requestCode, Context context, boolean flagValue, Callback callback) {
		if (callback != null) {
			Object ca = new Object[] { requestCode, context, flagValue };
			mWorker.enqueue(OP_SET_FLAG_J, ca, callback);
		}
	}

	/**
	 * Replies with whatever LocalRecordTable.getAll returns; requestGetCountFor replies with
	 * LocalRecordTable.getByKewenId for one kewen id.
	 */
	public void requestGetBookFlag(int requestCode, Context context, Callback callback) {
		if (callback != null) {
			Object ca = new Object[] { requestCode, context };
			mWorker.enqueue(OP_GET_BOOK_FLAG, ca, callback);
		}
	}

    public void requestGetCountFor(int requestCode, Context context, int kewenId, Callback callback) {
        if (callback != null) {
            Object ca = new Object[] { requestCode, context, kewenId };
            mWorker.enqueue(OP_GET_COUNT_FOR, ca, callback);
        }
    }

    public void requestUpdateVoice(int requestCode, Context context, int id, String path, String sha1, Callback callback) {
        // a request code of -1 runs the update even without a callback
        if (callback != null || requestCode == -1) {
            Object ca = new Object[] { requestCode, context, id, path, sha1 };
            mWorker.enqueue(OP_UPDATE_VOICE, ca, callback);
        }
    }

	/**
	 * A null list is accepted and answered with false.
	 */
	public void requestSaveBookInfos(int requestCode, Context context, List<BookInfoResp.BookInfo> bookInfos, Callback callback) {
		if(callback != null) {
			Object an = new Object[] { requestCode, context, bookInfos };
			mWorker.enqueue(OP_SAVE_BOOK_INFOS, an, callback);
		}
	}
	
	// worker
	
	private class DatabaseWorker extends WorkerThread {
		
		public DatabaseWorker() {
			super("AsyncDictDatabase WorkHandler");
		}

		@Override
		protected void process(Request req) {
			// Runs on the worker thread for one request at a time; arg1 is the packed Object[] and
			// arg2 the Callback, which is passed unchanged to sendReply.
			switch (req.code) {
			case OP_GET_INT_SETTING:
				handleGetIntSetting(req.arg1, req.arg2);
				break;

			case OP_CHECK_FLAG:
				handleCheckFlag(req.arg1, req.arg2);
				break;

			case OP_IS_FAVORITE:
				handleIsFavorite(req.arg1, req.arg2);
				break;

			case OP_UPDATE_WORD:
				handleUpdateWord(req.arg1, req.arg2);
				break;

			case OP_DELETE_WORD:
				handleDeleteWord(req.arg1, req.arg2);
				break;

			case OP_LOAD_FAVORITES:
				handleLoadFavorites(req.arg1, req.arg2);
				break;
			
			case OP_GET_WORD_COUNT:
				handleGetWordCount(req.arg1, req.arg2);
				break;
			
			case OP_UPDATE_BOOK_WORDS:
				handleUpdateBookWords(req.arg1, req.arg2);
				break;
			
            case OP_GET_KEWEN_STATE:
                handleGetKewenState(req.arg1, req.arg2);
                break;
            
            case OP_SAVE_KEWEN:
                handleSaveKewen(req.arg1, req.arg2);
                break;

            case OP_GET_STUDY_TIME:
                handleGetStudyTime(req.arg1, req.arg2);
                break;

            case OP_GET_KEWEN:
                handleGetKewen(req.arg1, req.arg2);
                break;

			case OP_SET_FLAG_H:
				handleSetFlagH(req.arg1, req.arg2);
				break;

			case OP_SET_FLAG_J:
				handleSetFlagJ(req.arg1, req.arg2);
				break;

			case OP_SET_FLAG_I:
				handleSetFlagI(req.arg1, req.arg2);
				break;

			case OP_FIND_CHANGED_VOICES:
				handleFindChangedVoices(req.arg1, req.arg2);
				break;

			case OP_GET_BOOK_FLAG:
				handleGetMarker(req.arg1, req.arg2);
				break;

            case OP_GET_COUNT_FOR:
                handleGetCount(req.arg1, req.arg2);
                break;

            case OP_UPDATE_VOICE:
                handleUpdateRecord(req.arg1, req.arg2);
                break;

			case OP_SAVE_BOOK_INFOS:
				handleSaveBookInfos(req.arg1, req.arg2);
				break;

			// An unknown code is passed to DebugUtils and sends no reply, so its callback never
			// fires.
			default:
				DebugUtils.throwIfDebuggableWithCode(req.code);
				break;
			}
		}

        private void handleUpdateRecord(Object arg1, Object arg2) {
            Object[] ca = (Object[]) arg1;
            int requestCode = (Integer) ca[0];
            Context context = (Context) ca[1];
            int kewenId = (Integer) ca[2];
            String path = (String) ca[3];
            String sha1 = (String) ca[4];
            // retried once before the failure is reported
            boolean success = LocalRecordTable.updateServerInfo(context, kewenId, path, sha1);
            if(!success) {
                success = LocalRecordTable.updateServerInfo(context, kewenId, path, sha1);
            }
            if(!success) {
                DebugUtils.throwIfDebuggable();
            }
            // Only a positive request code gets a reply, so a request made with -1, or with 0 and
            // a callback, updates the record without any onResult.
            if (requestCode > 0) sendReply(requestCode, arg2, Boolean.valueOf(success));
        }

        private void handleGetMarker(Object arg1, Object arg2) {
            Object[] ca = (Object[]) arg1;
            sendReply(((Integer) ca[0]).intValue(), arg2, LocalRecordTable.getAll((Context) ca[1]));
        }

        private void handleGetCount(Object arg1, Object arg2) {
            Object[] ca = (Object[]) arg1;
            sendReply(((Integer) ca[0]).intValue(), arg2, LocalRecordTable.getByKewenId((Context) ca[1], ((Integer) ca[2]).intValue()));
        }

        private void handleFindChangedVoices(Object arg1, Object arg2) {
            Object[] on = (Object[]) arg1;
            int requestCode = (Integer) on[0];
            Context context = (Context) on[1];
            int kewenId = (Integer) on[2];
            SparseArray<String> localVoices = (SparseArray<String>) on[3];
            // A file id is put in the result when its on-disk SHA-1 differs from the entry in
            // localVoices or has no entry there, since get then returns null and equals(null) is
            // false. Matching files, and ids known only to localVoices, are left out. Example:
            // files 7_1 hashing to h1 and 7_2 hashing to h2, with localVoices {1: h1}, give {2:
            // true}.
            SparseArray<Boolean> resutArray = new SparseArray<Boolean>();
            ArrayList<VoiceFile> voiceList = listVoiceFiles(kewenId);
            for (VoiceFile vf : voiceList) {
                String local_file_sha1 = localVoices.get(vf.fileId);
                if(!vf.path.equals(local_file_sha1)) {
                    resutArray.put(vf.fileId, true);
                }
            }
            sendReply(requestCode, arg2, resutArray);
        }


        
        /**
         * Lists files named kewenId_fileId in the voice folder under the cache dir and hashes each
         * one; a missing folder gives an empty list. The prefix keeps the underscore, so kewen 1
         * does not pick up 12_3, and for a match the first underscore is the one after the id, so
         * 12_3 parses to file id 3.
         */
        private ArrayList<VoiceFile> listVoiceFiles(int kewenId) {
            ArrayList<VoiceFile> voiceFiles = new ArrayList<VoiceFile>();
            String voicePath = UserManager.getCacheDir() + "voice/";
            File voiceDir = new File(voicePath);
            if (voiceDir.exists() && voiceDir.isDirectory()) {
                File[] listFiles = voiceDir.listFiles();
                for (File file : listFiles) {
                    String fileName = file.getName();
                    String prefix = String.valueOf(kewenId) + "_";
                    if(fileName.startsWith(prefix)) {
                        int idx = fileName.indexOf("_");
                        try {
                            // A suffix that is not a plain integer, such as 12_3.mp3, or any
                            // exception while hashing, skips that file after it is reported to
                            // DebugUtils.
                            int fileId = Integer.parseInt(fileName.substring(idx + 1));
                            String fileSha1 = Digest.fileSha1(voicePath + fileName);
                            voiceFiles.add(new VoiceFile(fileId, fileSha1));
                        } catch (Exception e) {
                            DebugUtils.throwIfDebuggableWithMessage(fileName.substring(idx + 1));
                        }
                    }
                }
            }
            return voiceFiles;
		}
        
        private class VoiceFile {
            public int fileId;
            /**
             * Holds the file's SHA-1 from listVoiceFiles, not a file path.
             */
            public String path;
            public VoiceFile(int fileId, String path) {
                this.fileId = fileId;
                this.path = path;
            }
        }
        
        
        private void handleSetFlagI(Object arg1, Object callback) {
            Object[] ca = (Object[]) arg1;
            boolean flagValue = SettingDao.setRecordFirstPrompt((Context) ca[1], (Boolean) ca[2]);
            sendReply(((Integer) ca[0]).intValue(), callback, Boolean.valueOf(flagValue));
        }

		private void handleSetFlagJ(Object arg1, Object callback) {
            Object[] ca = (Object[]) arg1;
            boolean flagValue = SettingDao.setDictationFirstPrompt((Context) ca[1], (Boolean) ca[2]);
            sendReply(((Integer) ca[0]).intValue(), callback, Boolean.valueOf(flagValue));
        }

        
        private void handleSetFlagH(Object arg1, Object arg2) {
            Object[] ca = (Object[]) arg1;
            boolean flagValue = SettingDao.setKewenFirstPrompt((Context) ca[1], (Boolean) ca[2]);
            sendReply(((Integer) ca[0]).intValue(), arg2, Boolean.valueOf(flagValue));
        }

        private void handleGetKewen(Object arg1, Object callback) {
            Object[] dk = (Object[]) arg1;
            Kewen kewen = HistoryKewenDao.getLatestByBook((Context) dk[1], ((Integer) dk[2]).intValue());
            sendReply(((Integer) dk[0]).intValue(), callback, kewen);
        }
		
        private void handleGetStudyTime(Object arg1, Object arg2) {
			Object[] oa = (Object[]) arg1;
			int requestCode = (Integer) oa[0];
			Kewen kewen = HistoryKewenDao.getKewenByBookAndId((Context) oa[1], ((Integer) oa[2]).intValue(), ((Integer) oa[3]).intValue());
			// Stays 0 when no history row matches the book and kewen ids.
			long time = 0;
			if (kewen != null) time = kewen.mStudyTime;
			sendReply(requestCode, arg2, Long.valueOf(time));
		}
		
        private void handleSaveKewen(Object arg1, Object callback) {
            Object[] dk = (Object[]) arg1;
            boolean flag = HistoryKewenDao.saveKewen((Context) dk[1], (Kewen) dk[2]);
            sendReply(((Integer) dk[0]).intValue(), callback, Boolean.valueOf(flag));
        }

        private void handleGetKewenState(Object arg1, Object arg2) {
            Object[] dk = (Object[]) arg1;
            List<Kewen> kewenList = HistoryKewenDao.getKewenListByBook((Context) dk[1], ((Integer) dk[2]).intValue());
            sendReply(((Integer) dk[0]).intValue(), arg2, kewenList);
        }
		
		private void handleUpdateBookWords(Object arg1, Object callback) {
			Object[] an = (Object[]) arg1;
			int requestCode = (Integer) an[0];
			Context context = (Context) an[1];
			List<DictationResultDialog.ResultItem> resultItems = (List<DictationResultDialog.ResultItem>) an[2];
			// One existence lookup per item, writing into the caller's own objects; an empty list
			// comes back unchanged.
			for (DictationResultDialog.ResultItem ri : resultItems) {
				boolean exists = FavoriteWordDao.existsWord(context, ri.word.mBookId, ri.word.mKewenId, ri.word.mWord);
				ri.favorite = exists;
			}
			sendReply(requestCode, callback, resultItems);
		}

        private void handleGetWordCount(Object arg1, Object callback) {
            Object[] an = (Object[]) arg1;
            int count = FavoriteWordDao.countWordsByBook((Context) an[1], ((Integer) an[2]).intValue());
            sendReply(((Integer) an[0]).intValue(), callback, Integer.valueOf(count));
        }
		
		// groups the favorite words into unit titles and kewen subtitles, each subtitle followed by its words
		private void handleLoadFavorites(Object arg1, Object callback) {
			Object[] an = (Object[]) arg1;
			int requestCode = (Integer) an[0];
			List<FavoriteData.WordEntry> resultWords = FavoriteWordDao.queryWordsByBook((Context) an[1], ((Integer) an[2]).intValue());
			FavoritesActivity.ListData data = new FavoritesActivity.ListData();
			int wordNum = resultWords.size();
			// Starting from empty names means a first row with a non-empty unitName opens a unit
			// header, which sets item and wordDatas before the other branches use them.
			String lastUnitName = "";
			String lastKewenName = "";
			FavoritesActivity.GroupItem item = null;
			ArrayList<Dictation> wordDatas = null;
			// Grouping only looks at the previous row. A change of unitName adds a type 1 unit
			// header with an empty child list and then a type 2 kewen header; a change of
			// kewenName alone adds just a kewen header; any other row joins the current kewen.
			// groups and childLists stay index-aligned. Example: rows (U1,K1,a), (U1,K1,b),
			// (U1,K2,c) give groups [U1, K1, K2] and childLists [[], [a,b], [c]].
			for (int i = 0; i < wordNum; i++) {
				if (!lastUnitName.equals(resultWords.get(i).unitName)) {
					lastUnitName = resultWords.get(i).unitName;
					item = new FavoritesActivity.GroupItem();
					item.type = 1;
					item.unitName = resultWords.get(i).unitName;
					data.groups.add(item);
					data.childLists.add(new ArrayList<Dictation>());
					item = new FavoritesActivity.GroupItem();
					data.groups.add(item);
					item.type = 2;
					item.number = resultWords.get(i).kewenId;
					item.kewenName = resultWords.get(i).kewenName;
					item.kewenNumber = resultWords.get(i).kewenNumber;
					item.unitName = resultWords.get(i).unitName;
					item.order = resultWords.get(i).unitNumber;
					lastKewenName = resultWords.get(i).kewenName;
					int type = resultWords.get(i).type;
					// Type 4 counts toward hanziCount and types 1 to 3 toward ciyuCount; a row of
					// any other type is still listed but counted in neither.
					if (type == 4) {
						item.hanziCount++;
					} else if (type == 2 || type == 1 || type == 3) {
						item.ciyuCount++;
					}
					wordDatas = new ArrayList<Dictation>();
					data.childLists.add(wordDatas);
					Dictation wordData = new Dictation(resultWords.get(i));
					wordDatas.add(wordData);
				} else if (!lastKewenName.equals(resultWords.get(i).kewenName)) {
					item = new FavoritesActivity.GroupItem();
					data.groups.add(item);
					item.type = 2;
					item.number = resultWords.get(i).kewenId;
					item.kewenName = resultWords.get(i).kewenName;
					item.kewenNumber = resultWords.get(i).kewenNumber;
					item.unitName = resultWords.get(i).unitName;
					item.order = resultWords.get(i).unitNumber;
					lastKewenName = resultWords.get(i).kewenName;
					int type = resultWords.get(i).type;
					if (type == 4) {
						item.hanziCount++;
					} else if (type == 2 || type == 1 || type == 3) {
						item.ciyuCount++;
					}
					wordDatas = new ArrayList<Dictation>();
					data.childLists.add(wordDatas);
					Dictation wordData = new Dictation(resultWords.get(i));
					wordDatas.add(wordData);
				} else {
					Dictation wordData = new Dictation(resultWords.get(i));
					int type = resultWords.get(i).type;
					if (type == 4) {
						item.hanziCount++;
					} else if (type == 2 || type == 1 || type == 3) {
						item.ciyuCount++;
					}
					wordDatas.add(wordData);
				}
			}
			sendReply(requestCode, callback, data);
		}

		// The favorites are kept by the collection library, where the review and the detail pages
		// read them (DataMigrator moves the old favorite_word rows there); its answer is the reply.
		private void handleDeleteWord(Object arg1, Object callback) {
			Object[] ca = (Object[]) arg1;
			// FavoriteReply is built first so its listener is registered before the request goes
			// out; the reply comes from that listener, not from this method.
			FavoriteReply reply = new FavoriteReply(ca, callback);
			CollectionManager.getInstance((Context) ca[1]).queryCollection(reply.queueId,
					new DictationWord((String) ca[4], ca[2] + ""));
		}

		private void handleUpdateWord(Object arg1, Object callback) {
			Object[] ca = (Object[]) arg1;
			FavoriteReply reply = new FavoriteReply(ca, callback);
			CollectionManager.getInstance((Context) ca[1]).removeItem(reply.queueId,
					new DictationWord((String) ca[4], ca[2] + ""));
		}

		private void handleIsFavorite(Object arg1, Object callback) {
			Object[] ca = (Object[]) arg1;
			// As in the two handlers above, the answer reaches the caller through FavoriteReply
			// once the library reports back.
			FavoriteReply reply = new FavoriteReply(ca, callback);
			CollectionManager.getInstance((Context) ca[1]).addItem(reply.queueId,
					DictationWord.fromWordEntry((FavoriteData.WordEntry) ca[2]));
		}

		/** Sends the collection library's answer to one favorite request as its Boolean. */
		private class FavoriteReply extends CollectionCallback {
			/**
			 * A fresh id for each request; the library passes it back with each answer, so several
			 * pending FavoriteReply listeners can tell their own answer apart.
			 */
			final int queueId = IdGenerator.nextId();
			final Object[] args;
			final Object callback;

			FavoriteReply(Object[] args, Object callback) {
				this.args = args;
				this.callback = callback;
				CollectionManager.getInstance((Context) args[1]).registerListener(this);
			}

			@Override
			public void onItemAdded(int id, int ret) {
				reply(id, ret == CollectionManager.OK);
			}

			@Override
			public void onRemoveResult(int id, int ret) {
				reply(id, ret == CollectionManager.OK);
			}

			@Override
			public void onCollectionQueried(int id, int ret, int state) {
				// A query answers true only when it succeeded and reported a nonzero state.
				reply(id, ret == CollectionManager.OK && state != 0);
			}

			private void reply(int id, boolean flag) {
				// Answers carrying other ids are ignored; a matching one unregisters this listener
				// before replying. If no matching answer ever arrives, the caller gets no
				// onResult.
				if (id == queueId) {
					CollectionManager.getInstance((Context) args[1]).unregisterListener(this);
					sendReply(((Integer) args[0]).intValue(), callback, Boolean.valueOf(flag));
				}
			}
		}

		private void handleCheckFlag(Object arg1, Object callback) {
			Object[] ca = (Object[]) arg1;
			boolean flag = SettingDao.setCurrentBookId((Context) ca[1], ((Integer) ca[2]).intValue());
			sendReply(((Integer) ca[0]).intValue(), callback, Boolean.valueOf(flag));
		}

		private void handleGetIntSetting(Object arg1, Object callback) {
			Object[] ca = (Object[]) arg1;
			int value = SettingDao.getCurrentBookId((Context) ca[1]);
			sendReply(((Integer) ca[0]).intValue(), callback, Integer.valueOf(value));
		}

		private void handleSaveBookInfos(Object arg1, Object callback) {
			Object[] ca = (Object[]) arg1;
			int requestCode = (Integer) ca[0];
			Context context = (Context) ca[1];
			List<BookInfoResp.BookInfo> bookInfos = (List<BookInfoResp.BookInfo>) ca[2];
			boolean result = false;
			// A null list skips the insert and replies false.
			if(bookInfos != null) {
				ArrayList<DownloadBookInfoTable.BookDownloadInfo> list = new ArrayList<DownloadBookInfoTable.BookDownloadInfo>();
				for (BookInfoResp.BookInfo bookInfo : bookInfos) {
					DownloadBookInfoTable.BookDownloadInfo info = new DownloadBookInfoTable.BookDownloadInfo();
					info.bookId = bookInfo.getBookId();
					info.resourceSize = bookInfo.getSize();
					info.serviceVersion = bookInfo.getVersion();
					info.supportVersion = bookInfo.getSupportVersion();
					// Duplicate book infos are dropped using BookDownloadInfo's equals, and one
					// insertAll call then writes the rest.
					if(!list.contains(info)) {
						list.add(info);
					}
				}
				// Any exception from insertAll turns into a false reply and does not escape to the
				// worker's run loop.
				try {
					result = DownloadBookInfoTable.insertAll(context, list);
				} catch (Exception e) {
			        StackTraceElement st = new Throwable().getStackTrace()[0];
			        String excText = st.getFileName() + ":" + st.getLineNumber();
			        excText = e.toString();
			        result = false;
				}
			}
			sendReply(requestCode, callback, Boolean.valueOf(result));
		}

	}
}
