/*
 * Loads the user's learning records and word list in parallel and tells one weakly held listener
 * only after both have arrived, in either order. The resulting stores back the getters and the
 * update and record methods, which rely on a load or a setter having created them first.
 * loadByParentId maps a numeric parent id onto a record-state query, a word query or a category
 * query, and each of these answers through the QueryListener it is given rather than through the
 * manager's own listener.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserDataManager implements WordEntry.QueryListener,
		LearningState.LoadListener{
	private final Context context;
	private WeakReference<UserDataListener> listener;
	/**
	 * Each flag is set by its own load callback, and notifyIfReady needs both, so the listener
	 * hears only once the second of the two loads has arrived.
	 */
	private boolean recordsLoaded;
	private boolean wordsLoaded;
	
	private WordRecordStore recordStore;
	private WordStore wordStore;
	
	public UserDataManager(Context context){
		this.context = context;
		listener = null;
		recordsLoaded = false;
		wordsLoaded = false;
	}
	
	public interface UserDataListener{
		void onUserDataLoaded(Exception error);
	}
	
	public void setListener(UserDataListener listener){
		this.listener = new WeakReference<UserDataListener>(listener);
	}
	
	public void reset(){
		// a collected listener does not stop the reload
		if (listener != null && listener.get() == null) {}
		// Flags are cleared before both loads start, so notifyIfReady waits for this round's two
		// results.
		recordsLoaded = false;
		wordsLoaded = false;
		LearningState.LearningStateDbTasks.loadStates(this, 0);
		WordStore.loadWords(this, 3);
	}
	
	public void setRecords(SparseArray<LearningState> records){
		// Null replaces any existing store with an empty one, which onException relies on to drop
		// the loaded records; non-null input is handed to the current store when there is one.
		if (records == null){
			this.recordStore = new WordRecordStore(
				new SparseArray<LearningState>());
		}else{
			if (recordStore == null){
				recordStore = new WordRecordStore(records);
			}else{
				recordStore.setRecords(records);
			}
		}
	}
		
	public List<LearningState> getRecordList(SparseArray<LearningState> records){
		// Without a store this returns an empty list, while getRecords returns null, so callers
		// see the two cases differently.
		if (recordStore == null) return new ArrayList<LearningState>();
		else return recordStore.getRecordList(records);
	}
	
	public SparseArray<LearningState> getRecords(){
		if (recordStore == null) return null;
		else return recordStore.getRecords();
	}
	
	public void setWords(List<WordEntry> words){
		// Same rule as setRecords: null gives a new empty store, otherwise an existing store
		// receives the list.
		if (words == null) wordStore = new WordStore(new ArrayList<WordEntry>());
		else if (wordStore == null) wordStore = new WordStore(words);
		else wordStore.setWords(words);
	}
	
	public List<WordStat> getWordStatList(SparseArray<WordStat> statsMap){
		if (wordStore == null) return new ArrayList<WordStat>();
		else return wordStore.getWordStatList(statsMap);
	}
	
	public SparseArray<WordStat> getWordStats(){
		if (wordStore == null) return null;
		else return wordStore.getWordStats();	
	}
	
	public void loadByParentId(int id, ExpansionConstants.GameType type, WordEntry.QueryListener queryListener){
		// The fixed ids select a record-state or word query; any other id below the category base
		// throws, for example 16906.
		switch (id){
		case 16902:
			loadRecordTypes(type, queryListener);
			break;
		case 16903:
			loadWrongRecords(type, queryListener);
			break;
		case 16904:
			loadCorrectRecords(type, queryListener);
			break;
		case 16905:
			// the favourites of every level
			loadWordsByParent(3, queryListener);
			break;
		default:
			// ids from 16926 on stand for categories
			if (id < 16926) throw new IllegalArgumentException("unidentified special parentId");
			loadWordsByCategory(id, queryListener);
		}
	}

	public void loadRecordsFor(int parentId, LearningState.LoadListener l){
		// recordStore stays null until setRecords or onLoaded runs, so this method and the store
		// calls below need a finished load first.
		recordStore.loadRecords(l, parentId);
	}
	
	public SparseArray<LearningState> buildRecords(List<WordEntry> list){
		return recordStore.buildRecords(list);
	}
	
	public void updateWord(WordStore.Update update, WordEntry entry){
		wordStore.updateWord(update, entry);
	}
	
	public void updateWords(WordStore.Batch op, List<WordEntry> list){
		wordStore.updateWords(op, list);
	}
	
	/** for the LearningState.LoadListener Interface*/
	@Override
	public void onLoaded(SparseArray<LearningState> records) {
		recordsLoaded = true;
		setRecords(records);
		notifyIfReady();
	}

	@Override
	public void onProgress(int progress) {
		// progress is not forwarded
	}
	
	/** for the WordEntry.QueryListener Interface */
	@Override
	public void onLoadingWordsFinished(List<WordEntry> words, SparseIntArray unused) {
		wordsLoaded = true;
		setWords(words);
		notifyIfReady();
	}

	@Override
	public void onLoadingWordsProgress(int progress) {
		// progress is not forwarded
	}

	@Override
	public void onException(Exception exception) {
		// Both flags drop and the records are emptied, while the word store keeps whatever it last
		// held.
		recordsLoaded = false;
		wordsLoaded = false;
		setRecords(null);
		if (listener == null || listener.get() == null) return;
		listener.get().onUserDataLoaded(exception);
	}
	
	private void notifyIfReady(){
		if (listener == null || listener.get() == null) return;
		// When no live listener is present, readiness is not remembered, and a later setListener
		// triggers no notification.
		if (!recordsLoaded || !wordsLoaded) return;
		listener.get().onUserDataLoaded(null);
	}
	
	private void loadRecordTypes(ExpansionConstants.GameType type, WordEntry.QueryListener listener){
		// The record-type view asks for correct, wrong and legacy states together, while the two
		// cases below ask for one state each.
		List<LearningState.WslState> states = new ArrayList<LearningState.WslState>();
		states.add(LearningState.WslState.WSL_CORRECT);
		states.add(LearningState.WslState.WSL_WRONG);
		states.add(LearningState.WslState.WSL_LEGACY);
		recordStore.loadRecordsByType(states, type, listener);
	}
	
	private void loadWrongRecords(ExpansionConstants.GameType type, WordEntry.QueryListener listener){
		List<LearningState.WslState> states = new ArrayList<LearningState.WslState>();
		states.add(LearningState.WslState.WSL_WRONG);
		recordStore.loadRecordsByType(states, type, listener);
	}
	
	private void loadCorrectRecords(ExpansionConstants.GameType type, WordEntry.QueryListener listener){
		List<LearningState.WslState> states = new ArrayList<LearningState.WslState>();
		states.add(LearningState.WslState.WSL_CORRECT);
		recordStore.loadRecordsByType(states, type, listener);
	}
	
	private void loadWordsByParent(int parentId, WordEntry.QueryListener listener){
		WordStore.loadWords(listener, parentId);
	}
	
	private void loadWordsByCategory(final int id, WordEntry.QueryListener listener){
		// Category ids are offsets from the base: 16926 becomes category 0, and 16930 becomes
		// category 4.
		int catId = id - 16926;
		WordEntry.WordListUtils.queryWordsInCategory(listener, catId);
	}
}
