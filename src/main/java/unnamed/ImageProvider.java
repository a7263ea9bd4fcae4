/*
 * Keeps an LRU cache of sampled bitmaps keyed by list position and loads missing ones in the
 * background. createIndexList maps positions to IndexReader entry ids, and a cache miss decodes
 * the mapped entry through create. cacheImages hands bitmaps that are already loaded straight to
 * the listener, and a LoadTask fetches the rest under the cache's lock and reports each one.
 * createIndexList must run before cacheImages, because cacheImages rejects IDs that are missing
 * from the map.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageProvider
{
	/**
	 * With sizeOf left at its default, the LruCache size counts entries, so the short constructor
	 * holds 5 bitmaps.
	 */
	public static class ImageCache extends LruCache<Object, Object>
	{
		final IndexReader source;

		private final int width, height;
		private final boolean keepAspect, highQuality;

		/**
		 * Maps an image ID (a list position) to an IndexReader entry id. It is replaced only
		 * through setIndexMap.
		 */
		private SparseIntArray indexMap = new SparseIntArray();
		/**
		 * Holds 1 for each key that loadBitmap attempted, and evictEntry deletes the key when its
		 * entry leaves the cache.
		 */
		private final SparseIntArray loadedIds = new SparseIntArray();

		public ImageCache(IndexReader source, int size, int width, int height, boolean keepAspect, boolean highQuality)
		{
			super(size);
			this.source = source;

			// Zero or negative target sizes are rejected, which happens after super(size) has run.
			if (width <= 0 || height <= 0) throw new IllegalArgumentException();

			this.width = width;
			this.height = height;
			this.keepAspect = keepAspect;
			this.highQuality = highQuality;
		}

		/**
		 * For a mapped key, decodes the entry sampled to width by height, or builds a 10x10 white
		 * bitmap when the reader has no stream. An IOException leaves null, and LruCache does not
		 * store a null.
		 */
		protected Bitmap loadBitmap(Integer key)
		{
			Bitmap r;

			if (indexMap.indexOfKey(key) >= 0)
			{
				r = null;
				try
				{
					final InputStream is = source.openStream(indexMap.get(key));
					if (is != null)
					{
						try
						{
							r = BitmapDecoder.decodeSampledStream(is, width, height, keepAspect, null, highQuality);
						}
						finally
						{
							is.close();
						}
					}
					else
					{
						// no data for this image: use a small white placeholder
						r = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(r);
						canvas.drawRGB(255, 255, 255);
					}
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}

				loadedIds.put(key, 1);
			}
			else
			{
				// LruCache's default create returns null, so an unmapped key caches nothing and
				// get returns null.
				r = (Bitmap) super.create(key);
			}

			return r;
		}

		@Override
		protected void entryRemoved(boolean evicted, Object k, Object oldV, Object newV)
		{
			// Routes removal, eviction and replacement through evictEntry, so the loaded flag is
			// cleared in every case.
			evictEntry(evicted, (Integer) k, (Bitmap) oldV, (Bitmap) newV);
		}

		protected void evictEntry(boolean evicted, Integer k, Bitmap oldValue, Bitmap newValue)
		{
			super.entryRemoved(evicted, k, oldValue, newValue);
			loadedIds.delete(k);
		}

		@Override
		protected Object create(Object k)
		{
			return loadBitmap((Integer) k);
		}

		/**
		 * This never returns a recycled bitmap. A null or recycled entry is removed and null is
		 * returned.
		 */
		public Bitmap getBitmap(int id)
		{
			// On a miss, get runs create, so this call can decode on the calling thread.
			Bitmap bitmap = (Bitmap) get(Integer.valueOf(id));
			if (bitmap == null || bitmap.isRecycled())
			{
				remove(Integer.valueOf(id));
				bitmap = null;
			}
			return bitmap;
		}

		public boolean isLoaded(int id)
		{
			// SparseIntArray.get returns 0 for a missing key, so IDs that were never loaded or
			// were since removed give false.
			return loadedIds.get(id) == 1;
		}

		public SparseIntArray getIndexMap()
		{
			return indexMap;
		}

		public void setIndexMap(SparseIntArray indexMap)
		{
			// Evicting first drops bitmaps cached under the old mapping, where the same position
			// may name another entry.
			evictAll();
			// null clears the mapping to an empty one.
			this.indexMap = (indexMap != null) ? indexMap : new SparseIntArray();
		}
	}

	public interface ImageListener
	{
		void onImageStarted(int progress);

		void onImageLoaded(int imageId, Bitmap bitmap);

		void onImagesCached(List<Integer> imageIds);

		void onException(Exception ex);
	}

	static class LoadRequest
	{
		final ImageCache cache;
		final List<Integer> ids;

		LoadRequest(ImageCache cache, List<Integer> ids)
		{
			this.cache = cache;
			this.ids = ids;
		}
	}

	/**
	 * For each requested ID, fetches the bitmap through the cache (decoding on a miss) and
	 * publishes a percentage with the ID and bitmap. onResult then passes the whole list to the
	 * listener.
	 */
	static class LoadTask extends BackgroundTask<LoadRequest, Pair<Integer, Pair<Integer, Bitmap>>, List<Integer>>
	{
		final ImageListener listener;

		public LoadTask(ImageListener listener)
		{
			this.listener = listener;
		}

		@Override
		public List<Integer> runInBackground(LoadRequest... requests)
		{
			LoadRequest request = requests[0];

			// Holds the cache's monitor for the whole loop, so two tasks on one cache do not
			// interleave.
			synchronized (request.cache)
			{
				for (int n : request.ids)
				{
					Bitmap b = request.cache.getBitmap(n);

					// Integer division comes first, so for 3 IDs the values are 33, 66 and 99.
					// indexOf finds the first match, so a duplicate ID repeats the earlier value.
					int progress = 100 / request.ids.size() * (request.ids.indexOf(n) + 1);
					publishProgress(new Pair<>(progress, new Pair<>(n, b)));
				}
			}

			return request.ids;
		}

		@Override
		public void onResult(List<Integer> ids)
		{
			super.onResult(ids);
			if (listener != null)
			{
				try
				{
					// A listener exception goes to handleException, which passes it back to
					// onException.
					listener.onImagesCached(ids);
				}
				catch (Exception e)
				{
					handleException(e);
				}
			}
		}

		@Override
		@SafeVarargs
		public final void onProgressValues(Pair<Integer, Pair<Integer, Bitmap>>... pairs)
		{
			if (listener != null)
			{
				// Only the first pair is read, because each publishProgress call passes exactly
				// one.
				listener.onImageStarted(pairs[0].first);
				listener.onImageLoaded(pairs[0].second.first, pairs[0].second.second);
			}
			super.onProgressValues(pairs);
		}

		@Override
		public void handleException(Exception ex)
		{
			super.handleException(ex);
			if (listener != null)
			{
				listener.onException(ex);
			}
			else
			{
				ex.printStackTrace();
			}
		}
	}

	private final ImageCache cache;
	private final int maxSize;

	public ImageProvider(IndexReader source, int width, int height, boolean keepAspect, boolean highQuality)
	{
		// The default cache holds 5 bitmaps.
		this(source, 5, width, height, keepAspect, highQuality);
	}

	public ImageProvider(IndexReader source, int maxSize, int width, int height, boolean keepAspect, boolean highQuality)
	{
		this.maxSize = maxSize;
		this.cache = new ImageCache(source, this.maxSize, width, height, keepAspect, highQuality);
	}

	/**
	 * @return list of indices into imageIDs, to be used as image IDs with cacheImages
	 */
	public List<Integer> createIndexList(List<Integer> imageIDs)
	{
		// For example, [17, 4, 9] returns [0, 1, 2] and maps 0 to 17, 1 to 4 and 2 to 9. A null
		// list clears the map and returns null.
		List<Integer> result = null;
		if (imageIDs == null)
		{
			cache.setIndexMap(null);
		}
		else
		{
			result = new ArrayList<>(imageIDs.size());

			SparseIntArray map = new SparseIntArray(imageIDs.size());

			for (int i = 0; i < imageIDs.size(); i++)
			{
				result.add(i);

				// append suits this loop because the keys arrive in ascending order.
				map.append(i, imageIDs.get(i));
			}

			cache.setIndexMap(map);
		}

		return result;
	}

	/**
	 * Hands already cached images to the listener and loads the rest into the cache in the background.
	 * Only the first maxSize IDs are processed.
	 *
	 * @return number of images left to load in the background
	 */
	public int cacheImages(ImageListener listener, List<Integer> ids)
	{
		// The copy keeps the removals below away from the caller's list.
		ids = new ArrayList<>(ids);
		int sz = ids.size();
		if (sz > maxSize)
		{
			Log.w("WImageProvider", "cacheImageFilesAsync >> the imageIDs.size() exceeds the maximum size of the cache, processing only the first " + Integer.toString(maxSize) + " elements");
			sz = maxSize;
		}
		SparseIntArray indexMap = cache.getIndexMap();
		// i advances only past a kept ID. A delivered ID is removed, the next one shifts into slot
		// i and sz drops, so exactly the first maxSize IDs are examined. For example, with maxSize
		// 5 and seven IDs whose first two are cached, the task gets the original third to fifth.
		for (int i = 0; i < sz; )
		{
			int n = ids.get(i);
			int index = indexMap.indexOfKey(n);
			if (index < 0)
			{
				throw new IllegalArgumentException("no image with specified ID found : " + Integer.toString(index));
			}
			Bitmap bitmap = getCachedBitmap(n);
			if (bitmap != null)
			{
				// Already loaded bitmaps are delivered on the calling thread before this method
				// returns.
				listener.onImageLoaded(n, bitmap);
				ids.remove(i);
				sz--;
			}
			else
			{
				i++;
			}
		}
		if (sz > 0)
		{
			LoadTask task = new LoadTask(listener);
			// subList is a view of the copied list, holding the first sz IDs that were not yet
			// loaded.
			task.execute(new LoadRequest(cache, ids.subList(0, sz)));
		}

		return sz;
	}

	private Bitmap getCachedBitmap(int id)
	{
		// Checking loadedIds first keeps a miss from running create and decoding on this thread.
		return cache.isLoaded(id) ? cache.getBitmap(id) : null;
	}


	public void release()
	{

	}
}
