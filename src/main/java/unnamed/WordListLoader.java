/*
 * Loads the words under a list of parent entries on a background task, sorts each parent's words,
 * and caches the combined list so later requests are answered without querying again. loadWords
 * either posts the cached list or starts WordSortTask, which reports back to this loader. The
 * loader stores the result and forwards progress, results and errors to the most recently supplied
 * listener, which it holds weakly. clear drops both the cache and the listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordListLoader implements WordEntry.QueryListener {
	private final Context context;
	private WeakReference<WordEntry.QueryListener> listenerRef;
	private List<WordEntry> loadedWords;
	private WeakReference<Object> sortTaskRef;
	private WeakReference<Object> handlerRef;

	public WordListLoader(Context context) {
		this.context = context;
		sortTaskRef = null;
		handlerRef = null;
		loadedWords = null;
		listenerRef = new WeakReference<WordEntry.QueryListener>(null);
	}

	public void loadWords(final WordEntry.QueryListener listener, List<WordEntry> parents,
			int level, int unusedLevel) {
		listenerRef = new WeakReference<WordEntry.QueryListener>(listener);
		// The cache is reused whatever parents and levels are passed, until clear is called. It is
		// delivered through a Handler on the calling thread's Looper, so the callback arrives
		// after loadWords returns, just as with a fresh load. The runnable reads listenerRef when
		// it runs, so a later loadWords or clear decides who receives it.
		if (loadedWords != null) {
			Handler handler = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if (listenerRef == null || listenerRef.get() == null)
						return;
					listenerRef.get().onLoadingWordsFinished(loadedWords,
							null);
				}
			};
			handler.post(run);
		} else {
			WordSorter.sortWords(this, parents, level, unusedLevel);
		}
	}
	
	public void clear(){
		loadedWords = null;
		listenerRef = new WeakReference<WordEntry.QueryListener>(null);
	}
	
	@Override
	public void onLoadingWordsFinished(List<WordEntry> result,
			SparseIntArray unused) {
		// The result is cached even when no listener is alive to receive it.
		loadedWords = result;
		if (listenerRef == null || listenerRef.get() == null) return;
		listenerRef.get().onLoadingWordsFinished(loadedWords, unused);
	}

	@Override
	public void onLoadingWordsProgress(int progress) {
		if (listenerRef == null || listenerRef.get() == null) return;
		listenerRef.get().onLoadingWordsProgress(progress);
	}
	
	@Override
	public void onException(Exception e){
		if (listenerRef == null || listenerRef.get() == null) return;
		listenerRef.get().onException(e);
	}

	public static final class WordSorter{
		public static void sortWords(WordEntry.QueryListener listener, 
				List<WordEntry> list, int level, int unusedLevel){
			WordSortTask task = new WordSortTask(listener, level, unusedLevel);
			// Only word ids go to the task; the entries themselves are read again from the
			// database in the background.
			Integer[] ids = new Integer[list.size()];
			for (int i = 0; i<list.size();i++){
				ids[i] = list.get(i).wordId;
			}
			task.execute(ids);
		}
		static class WordSortTask extends BackgroundTask<Integer, Integer, List<WordEntry>>{
			/**
			 * Held strongly, unlike the outer loader's listener; in the loader's own calls this is
			 * the WordListLoader itself.
			 */
			private final WordEntry.QueryListener listener;
			private final int unusedLevel;
			private final int level;
			private final Comparator<WordEntry> comparator;
			
			public WordSortTask(WordEntry.QueryListener l, int level, int unusedLevel){
				this.listener = l;
				this.unusedLevel = unusedLevel;
				this.level = level;
				comparator = new Comparator<WordEntry>(){					
					public int compare(WordEntry first, WordEntry second){
						int ret = 0;

					    // Orders by rank ascending, then by reading, then by word, ignoring case.
					    // For example, ranks 2 and 5 give -3, so rank 2 comes first. A null
					    // reading or word makes the pair compare as equal.
					    ret = first.rank - second.rank;
					    if (ret == 0){
					    	try{
					    		ret = first.reading.compareToIgnoreCase(second.reading);
					    		if (ret == 0){
					    			ret = first.word.compareToIgnoreCase(second.word);
					    		}
					    	}catch (NullPointerException ne){
					    		ret = 0;
					    	}
					    }
					    
					    return ret;
					}
				};
			}		
			
			@Override
			public List<WordEntry> runInBackground(
					Integer... wordIds){
				List<WordEntry> list = new ArrayList<WordEntry>();

				WordDatabase db = WordDatabase.getInstance(null);
				db.open();
				for (int i = 0; i < wordIds.length; i++) {
					List<WordEntry> tmpList = db.getWordsUpToLevel(wordIds[i],
							this.level, this.unusedLevel, false);
					// Each parent's words are sorted on their own, so the combined list is grouped
					// by parent in id order and not sorted as a whole.
					Collections.sort(tmpList, this.comparator);
					list.addAll(tmpList);
					// The sort is the first half: with 4 ids this reports 12, 25, 37 and 50.
					publishProgress(new Integer[]{(int) (50.0f / wordIds.length * (i + 1))});	
				}
				db.close();
				// Reported again after the loop, so 50 is still seen when the id array is empty
				// and the loop never runs.
				publishProgress(new Integer[]{50});
				ProgressSession sess = ProgressSession.create(null);
				sess.start();
				sess.write(list);
				sess.finish();
				publishProgress(new Integer[]{100});
				return list;
			}
			
			@Override
			public void onProgressValues(Integer... params){
				super.onProgressValues(params);
				// Progress values run 0 to 100: up to 50 for the database reads, then 100 after
				// the session write.
				listener.onLoadingWordsProgress(params[0]);
			}
			
			@Override
			public void onResult(List<WordEntry> result){
				super.onResult(result);
				listener.onLoadingWordsFinished(result, null);
			}
			@Override
			public void handleException(Exception e){
				super.handleException(e);
				if (listener != null)
					listener.onException(e);
				else{
					e.printStackTrace();
				}
			}
		}
	}
}
