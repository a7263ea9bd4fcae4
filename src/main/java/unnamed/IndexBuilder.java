/*
 * Runs several IndexWorkers in parallel, one per index source, and merges their readers into one
 * reader per search type. startIndexing creates an IndexTask, which builds the workers, starts
 * them and counts their completions. The task forwards progress and the final result to
 * IndexBuilder, which passes them on to weakly held listeners. getIndex works only after
 * startIndexing, since the task is null before that.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexBuilder implements IndexWorker.IndexWorkerListener {
	/**
	 * Each listener gets one completion callback and is then dropped, so it must be added again
	 * for a later run.
	 */
	private final List<WeakReference<IndexListener>> listeners = new ArrayList<>();
	private final Context context;
	private boolean finished;
	private boolean running;
	private IndexTask task = null;

	public IndexBuilder(Context context) {
		this.context = context;
		this.finished = false;
		this.running = false;
	}

	public void addListener(IndexListener listener) {
		int idx = -1;
		for (int i = 0; i < listeners.size(); i++) {
			// Identity comparison keeps the same listener from being added twice.
			if (listeners.get(i) != null && listeners.get(i).get() == listener) {
				idx = i;
				break;
			}
		}

		if (idx < 0) {
			listeners.add(new WeakReference<>(listener));
		}
	}

	public IndexReader getIndex(IndexContent.SearchType type) {
		return task.getSource(type);
	}

	public void startIndexing(int version, PackIndexing.IndexCallback callback) {
		finished = false;
		running = true;
		// A new run replaces the previous task, and getIndex then reads from the new task's
		// sources.
		task = new IndexTask(this, callback, version);
		task.startAll();
	}

	@Override
	public void onIndexProgress(int progress, int total) {
		AppUtils.removeClearedReferences(listeners);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).get().onISPIndexProgress(progress, total);
		}
	}

	@Override
	public void onIndexComplete(Exception error) {
		finished = true;
		running = false;

		AppUtils.removeClearedReferences(listeners);
		if (error == null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).get().onISPIndexFinished();
			}
		} else {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).get().onISPIndexException(error);
			}
		}
		// Listeners are dropped after completion, whether it succeeded or failed.
		listeners.clear();
	}

	@Override
	public Context getContext() {
		return context;
	}

	public interface IndexListener {
		void onISPIndexException(Exception e);

		void onISPIndexFinished();

		void onISPIndexProgress(int progress, int total);
	}

	static class IndexTask implements IndexWorker.IndexWorkerListener {
		final IndexWorker.IndexWorkerListener parent;
		private final List<IndexWorker<? extends IndexReader>> indexers;
		final Map<IndexContent.SearchType, CombinedSource> sourcesByType;
		private int completedCount;

		public IndexTask(IndexWorker.IndexWorkerListener parent, PackIndexing.IndexCallback callback, int version) {
			this.parent = parent;
			this.completedCount = 0;
			this.indexers = new ArrayList<>();
			// Worker order sets lookup priority in CombinedSource: the named data source first,
			// then the bundled one, then the versioned sources. Version 1 gives two workers and
			// version 3 gives four.
			this.indexers.add(new IndexWorker<>(this, new NamedIndexSource("data", 1)));
			this.indexers.add(new IndexWorker<>(this, new BundledSource(1)));

			if (version > 1)
				this.indexers.add(new IndexWorker<>(this, new IndexSource(callback, 2)));
			if (version > 2)
				this.indexers.add(new IndexWorker<>(this, new IndexSource(callback, 3)));

			// Every search type gets a CombinedSource that shares the same worker list, so all
			// types see the workers in the same order.
			this.sourcesByType = new HashMap<>();
			for (int i = 0; i < IndexContent.SearchType.values().length; i++) {
				IndexContent.SearchType st = IndexContent.SearchType.values()[i];
				this.sourcesByType.put(st, new CombinedSource(this.indexers, st));
			}
		}

		public void startAll() {
			for (IndexWorker<? extends IndexReader> idx : indexers) {
				idx.start();
			}
		}

		public IndexReader getSource(IndexContent.SearchType type) {
			return sourcesByType.get(type);
		}

		@Override
		public void onIndexProgress(int progress, int total) {
			parent.onIndexProgress(progress, total);
		}

		@Override
		public void onIndexComplete(Exception error) {
			// An error is forwarded at once; the parent gets a null result when the count reaches
			// the number of workers, counting failed workers too.
			completedCount++;
			if (error != null) {
				parent.onIndexComplete(error);
			}
			if (completedCount >= indexers.size()) {
				parent.onIndexComplete(null);
			}
		}

		@Override
		public Context getContext() {
			return parent.getContext();
		}

		// Serves each entry from the first indexer that has it.
		static class CombinedSource extends IndexReader {
			private final List<IndexWorker<? extends IndexReader>> indexers;
			private final IndexContent.SearchType type;

			public CombinedSource(List<IndexWorker<? extends IndexReader>> indexers, IndexContent.SearchType type) {
				this.indexers = indexers;
				this.type = type;
			}

			@Override
			public boolean hasEntry(int id) {
				// Stays false when no worker's source has the id.
				boolean result = false;
				for (IndexWorker<? extends IndexReader> idx : indexers) {
					if (idx.getSource(type).hasEntry(id)) {
						result = true;
						break;
					}
				}

				return result;
			}

			@Override
			public InputStream openStream(int id) throws IOException {
				// Stays null when no worker's source has the entry; openEntry below behaves the
				// same way.
				InputStream stream = null;
				for (IndexWorker<? extends IndexReader> idx : indexers) {
					if (idx.getSource(type).hasEntry(id)) {
						stream = idx.getSource(type).openStream(id);
						break;
					}
				}

				return stream;
			}

			@Override
			public EntryInfo openEntry(int id) throws IOException {
				EntryInfo result = null;
				for (IndexWorker<? extends IndexReader> idx : indexers) {
					if (idx.getSource(type).hasEntry(id)) {
						result = idx.getSource(type).openEntry(id);
						break;
					}
				}

				return result;
			}
		}
	}
}
