/*
 * Shows a dialog that lists the available languages with flags and subtitles, lets the user pick
 * one and reports the choice to the host activity through OnLangSelectedListener. onCreate copies
 * the language list and sorts it by code. It then picks an initial selection from the saved state,
 * the active code or the device locale, and appends an "Other" entry with id 99999. onCreateView
 * wires the list to LanguageAdapter, which tracks the selected id and a LanguageViewHolder per
 * position, so check marks and subtitles can be refreshed in place. Each tap reports onLangActive.
 * OK, Cancel or a cancel gesture dismisses the dialog and reports onLangSelected with a code or
 * null.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageDialogFragment
	extends DialogFragment
	implements Language.LanguageIndex.LanguageSelectionListener
{
	/**
	 * Maps a language code to its flag drawable; the map is filled by the static block at the end
	 * of the class. This initializer runs first because it appears earlier in the text.
	 */
	private static final Map<String, Integer> LANG_ICONS  = new HashMap<>();
	
	private List<Language> languages;
	/**
	 * Id of the chosen language, not its list index; -1 means nothing is chosen. It is saved under
	 * lIDX and restored in onCreate.
	 */
	private int selectedLangId;
	/**
	 * When true, the dialog can be closed only through OK.
	 */
	private boolean noCancel;
	// UI
	private LanguageAdapter adapter;
	private Button okButton;
	private Button cancelButton;
	private ListView listView;
	// callbacks
	private WeakReference<OnLangSelectedListener> listener;
	
	// static constructor
	public static void show(FragmentActivity f, String activeLang, boolean noCancel)
	{
		FragmentManager fm = f.getSupportFragmentManager();
		
		// The tag check stops a second dialog from being added while one is already shown.
		if (fm.findFragmentByTag("SLFragment") == null)
		{
			LanguageDialogFragment dialogFragment = new LanguageDialogFragment();
			
			Bundle args = dialogFragment.getArguments();
			// A newly constructed fragment has no arguments yet, so a new bundle is attached
			// before the active code and flag are stored in it.
			if (args == null)
			{
				args = new Bundle();
				dialogFragment.setArguments(args);
			}
			
			args.putString("aLang", activeLang);
			args.putBoolean("noCancel", noCancel);
			
			dialogFragment.show(fm, "SLFragment");
		}
	}
	
	// life cycle events
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		List<Language> languages;
		Bundle args;
		String activeLang;
		
		// onAttach has already run by this point, so listener is set when the error path reports
		// onLangError.
		languages = AppGlobal.getInstance().getLanguageDataManager().getLanguages();
		
		if (languages == null)
		{
			if (listener != null && listener.get() != null)
			{
				listener.get().onLangError();
			}
			dismissAllowingStateLoss();
		}
		else
		{
			// Copying the list keeps the sort and the appended Other entry out of the manager's
			// list.
			this.languages = new ArrayList<>(languages);
			Collections.sort(
					this.languages,
					new Comparator<Language>()
					{
						@Override
						public int compare(Language lhs, Language rhs)
						{
							return compareByCode(lhs, rhs);
						}
						
						public int compareByCode(Language lhs, Language rhs)
						{
							int ret = 0;
							
							// A null on either side compares as equal.
							if (lhs == null || rhs == null)
							{
								// do nothing
							}
							else
							{
								ret = lhs.code.compareTo(rhs.code);
							}
							
							return ret;
						}
					});
			
			args = getArguments();
			activeLang = args.getString("aLang");
			noCancel = args.getBoolean("noCancel");
			
			// On first creation the active code is looked up. If it is not listed, the device
			// language mapped by AppUtils.toLanguageCode is tried, and the id stays -1 when
			// neither is found. After recreation the saved id is used as it is.
			if (savedInstanceState == null)
			{
				int pos;
				
				pos = Language.LanguageIndex.indexOfCode(this.languages, activeLang);
				if (pos >= 0)
				{
					selectedLangId = this.languages.get(pos).id;
				}
				else
				{
					selectedLangId = -1;
				}
				if (selectedLangId < 0)
				{
					String phoneLang = AppUtils.toLanguageCode(Locale.getDefault().getLanguage());
					if (phoneLang != null)
					{
						int pos2;
						
						pos2 = Language.LanguageIndex.indexOfCode(this.languages, phoneLang);
						if (pos2 >= 0)
						{
							selectedLangId = this.languages.get(pos2).id;
						}
					}
				}
			}
			else
			{
				selectedLangId = savedInstanceState.getInt("lIDX");
			}
			
			// append the "Other" entry once
			if (this.languages.get(this.languages.size() - 1).id != 99999)
			{
				// Other uses the code n/a, which LANG_ICONS maps to the unknown flag. When Other
				// is confirmed, onButtonClick sends pt to the host instead.
				this.languages.add(new Language(
                        99999, "n/a", "Other", 0, 3, false, "n/a", "n/a",
                        false));
			}
			
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTransparent);
		}
	}
	
	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		
		try
		{
			// The listener is held weakly. If the activity does not implement the interface, the
			// cast fails at attach time and the exception is rethrown with a message naming the
			// activity.
			listener = new WeakReference<>((OnLangSelectedListener)activity);
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() +
                    " must implement OnLangSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate and return the layout
		View v = inflater.inflate(R.layout.fragment_languages, container, false);
		
		// Repeats the onCreate error path when no list was loaded; the inflated layout is returned
		// either way.
		if (languages == null)
		{
			if (listener != null && listener.get() != null)
			{
				listener.get().onLangError();
			}
			dismissAllowingStateLoss();
		}
		else
		{
			View.OnClickListener clickHandler;
			
			listView = v.findViewById(R.id.lvLanguages);
			adapter = new LanguageAdapter(getActivity(), languages, selectedLangId, this);
			listView.setAdapter(adapter);
			okButton = v.findViewById(R.id.btnOK);
			cancelButton = v.findViewById(R.id.btnCancel);
			// Tags 1 (OK) and 2 (Cancel) let one shared click handler tell the buttons apart in
			// onButtonClick.
			okButton.setTag(1);
			cancelButton.setTag(2);
			clickHandler = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onButtonClick(v);
				}
			};
			okButton.setOnClickListener(clickHandler);
			cancelButton.setOnClickListener(clickHandler);
			if (noCancel)
			{
				cancelButton.setVisibility(View.GONE);
			}
			// When noCancel is set, the Cancel button, cancel-by-outside-touch and the back key are off.
			getDialog().setCanceledOnTouchOutside(!noCancel);
			setCancelable(!noCancel);
			
			// With nothing selected, OK stays disabled until a row is tapped, and the list only
			// scrolls to the device language. Otherwise the scroll to the selected id's row is
			// posted to this thread's queue, so it runs after onCreateView returns.
			if (selectedLangId < 0)
			{
				okButton.setEnabled(false);
				selectCurrentLanguage();
			}
			else
			{
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						int pos = 0;
						
						pos = Language.LanguageIndex.indexOfId(languages, selectedLangId);
						if (pos >= 0)
						{
							listView.setSelection(pos);
						}
					}
				});
			}
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					// adapter is null after onDestroyView, so taps arriving then are ignored.
					if (adapter != null)
					{
						// selectPosition moves the check mark and refreshes the subtitles;
						// selectLanguage then tells the host and enables OK. An out-of-range
						// position yields null, which both of them ignore.
						Language l = adapter.selectPosition(position);
						if (l != null)
						{
							selectedLangId = l.id;
						}
						selectLanguage(l);
					}
				}
			});
		}
		
		return v;
	}
	
	@Override
	public void onDestroyView()
	{
		// The adapter and click listener are detached before super runs, so the list no longer
		// points at this fragment's adapter or its holders.
		if (listView != null)
		{
			listView.setAdapter(null);
			listView.setOnItemClickListener(null);
		}
		adapter = null;
		
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt("lIDX", selectedLangId);
	}
	
	// language selection event
	public void selectLanguage(Language l)
	{
		// Runs on each tap, and the host hears onLangActive with the code right away, before OK is
		// pressed. It uses okButton and adapter, so it needs the view to still exist.
		if (l != null)
		{
			selectedLangId = l.id;
			if (listener != null && listener.get() != null)
			{
				listener.get().onLangActive(l.code);
			}
			okButton.setEnabled(true);
			adapter.notifyHolders(l);
		}
	}
	
	private void onButtonClick(View v)
	{
		// Tag 1 is OK; any other tag is treated as Cancel.
		int id = (Integer)v.getTag();
		
		// The dialog is dismissed first and the host is told afterwards. OK with no selection and
		// Cancel both report null.
		dismiss();
		
		if (id == 1)
		{
			Language l = adapter.getSelectedLanguage();
			
			if (l == null)
			{
				if (listener != null && listener.get() != null)
				{
					listener.get().onLangSelected(null);
				}
			}
			else
			{
				// The data store is told of the change and the choice is tracked under the listed
				// code. Other is therefore recorded as n/a, while the host receives pt.
				AppGlobal.getInstance().getDataStore().onLanguageChanged();
				
				String code = l.code;
				
				AnalyticsTracker.trackPreferences("upref-language", code);
				
				if (l.id == 99999)
				{
					code = "pt";
				}
				
				if (listener != null && listener.get() != null)
				{
					listener.get().onLangSelected(code);
				}
			}
		}
		else
		{
			if (listener != null && listener.get() != null)
			{
				listener.get().onLangSelected(null);
			}
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Reached through the back key or an outside touch, which are allowed only when noCancel
		// is false. It dismisses the dialog and reports null, just as Cancel does.
		dismiss();
		if (listener != null && listener.get() != null)
		{
			listener.get().onLangSelected(null);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
	}
	
	/**
	 * Only scrolls the list to the device language's row. It marks nothing, so selectedLangId
	 * stays -1 and OK stays disabled.
	 */
	private void selectCurrentLanguage()
	{
		String phoneLang = AppUtils.toLanguageCode(Locale.getDefault().getLanguage());
		if (phoneLang != null)
		{
			int pos = Language.LanguageIndex.indexOfCode(languages, phoneLang);
			listView.setSelection(pos);
			listView.setSelected(false);
		}
	}
	
	// callback interface
	public interface OnLangSelectedListener
	{
		/**
		 * langCode is null when the user cancels, or presses OK with nothing chosen.
		 */
		void onLangSelected(String langCode);

		/**
		 * Called on every tap, before the choice is confirmed.
		 */
		void onLangActive(String langCode);
		/**
		 * Called when no language list is available; the dialog then dismisses itself.
		 */
		void onLangError();
	}
	
	// adapter
	public static class LanguageAdapter
		extends BaseAdapter
	{
		/**
		 * This is the fragment's own list, so it includes the Other entry appended in onCreate.
		 */
		private final List<Language> languages;
		private final Context context;
		private WeakReference<Language.LanguageIndex.LanguageSelectionListener> listener;
		/**
		 * Selected id, which selectPosition keeps in step with the fragment's own field.
		 */
		private int selectedLangId;
		
		/**
		 * One slot per language position. A slot holds the holder currently showing that row, or
		 * null when the row has no live view.
		 */
		private List<LanguageViewHolder> holders;
		
		/**
		 * The holder whose check box is on, kept so the next selection can clear it.
		 */
		private LanguageViewHolder selectedHolder;
		
		public LanguageAdapter(
				Context context,
				List<Language> languages,
				int selectedLangId,
				Language.LanguageIndex.LanguageSelectionListener listener)
		{
			this.languages = languages;
			this.context = context;
			this.selectedLangId = selectedLangId;
			selectedHolder = null;
			this.listener = new WeakReference<>(listener);
			
			holders = new ArrayList<>(languages.size());
			for (int i = 0; i < languages.size(); i++)
			{
				holders.add(null);
			}
		}
		
		/**
		 * Returns null when nothing is selected; otherwise it returns the entry whose id matches
		 * the selected id.
		 */
		public Language getSelectedLanguage()
		{
			Language l = null;
			
			if (selectedLangId >= 0)
			{
				l = languages.get(Language.LanguageIndex.indexOfId(languages, selectedLangId));
			}
			
			return l;
		}
		
		/**
		 * Returns null for an out-of-range position. If the chosen row has no live holder, getView
		 * gives it its check mark later through selectedLangId.
		 */
		public Language selectPosition(int position)
		{
			Language lang = null;
			
			// verify to prevent out-of-bound exceptions
			if (position >= 0 && position < languages.size())
			{
				lang = languages.get(position);
				
				if (lang != null)
				{
					selectedLangId = lang.id;
					
					if (selectedHolder != null)
					{
						selectedHolder.setChecked(false);
					}
					selectedHolder = holders.get(position);
					if (selectedHolder != null)
					{
						selectedHolder.setChecked(true);
					}
					
					// Every live row recomputes its subtitle against the newly chosen language.
					notifyHolders(lang);
				}
			}
			
			return lang;
		}
		
		private void notifyHolders(Language l)
		{
			for (LanguageViewHolder holder : holders)
			{
				if (holder != null)
				{
					holder.bindReference(l);
				}
			}
		}
		
		@Override
		public int getCount()
		{
			return languages == null
					? 0
					: languages.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			Object ret = null;
			
			// Only the upper bound is checked; a position past the end returns null.
			if (position < languages.size())
			{
				ret = languages.get(position);
			}
			
			return ret;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final View view;
			
			if (convertView != null)
			{
				// A recycled view may belong to the selected holder. If that view is about to show
				// a different language, selectedHolder is dropped, so a later selection does not
				// uncheck the row that view now shows.
				if (selectedHolder != null && selectedHolder.getRootView() == convertView)
				{
					// selectedHolder might be the recycled holder
					if (selectedHolder.getLanguage() != null &&
							selectedHolder.getLanguage().id != languages.get(position).id)
					{
						selectedHolder = null;
					}
				}
				// Any slot still pointing at this view is cleared, because the view now belongs to
				// the new position.
				for (int i = 0; i < holders.size(); i++)
				{
					if (holders.get(i) != null &&
							holders.get(i).getRootView() == convertView)
					{
						holders.set(i, null);
					}
				}
				
				view = convertView;
			}
			else
			{
				view = ((LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.list_language, parent, false);
			}
			
			// A fresh holder is made on every call, looking up the child views again. It is stored
			// at its position so selectPosition and notifyHolders can reach it.
			final LanguageViewHolder holder = new LanguageViewHolder(view);
			holder.bind(languages.get(position));
			holders.set(position, holder);
			if (selectedLangId >= 0)
			{
				// The subtitle is computed against the currently selected language, if there is
				// one.
				holder.bindReference(Language.LanguageIndex.findById(languages, selectedLangId));
			}
			
			// The check box follows selectedLangId, so a row scrolled back into view shows the
			// right state.
			if (languages.get(position).id == selectedLangId)
			{
				holder.setChecked(true);
				selectedHolder = holder;
			}
			else
			{
				holder.setChecked(false);
			}
			
			return view;
		}
		
		static class LanguageViewHolder
		{
			/**
			 * Compared against convertView in getView to find holders whose view is being reused.
			 */
			private final View rootView;
			private final ImageView flagView;
			private final TextView nameView;
			private final TextView subtitleView;
			private final CheckedTextView checkView;
			
			private Language language;
			private Language referenceLanguage;
			
			public LanguageViewHolder(View view)
			{
				rootView = view;
				
				flagView = view.findViewById(R.id.ivFlagIcon);
				nameView = view.findViewById(R.id.tvLanguageName);
				subtitleView = view.findViewById(R.id.tvLoPercent);
				checkView = view.findViewById(R.id.cbLanguageCheck);
				// Each holder starts unchecked; getView sets the real state right after binding.
				checkView.setChecked(false);
			}
			
			public View getRootView()
			{
				return rootView;
			}
			
			public Language getLanguage()
			{
				return language;
			}
			
			public void setChecked(boolean checked)
			{
				checkView.setChecked(checked);
			}
			
			public void bind(Language l)
			{
				language = l;
				
				if (l == null)
				{
					flagView.setImageDrawable(null);
					nameView.setText("");
				}
				else
				{
					Integer icon;
					
					icon = LANG_ICONS.get(l.code);
					// A code with no flag entry shows no image, not the one the recycled view last
					// showed.
					if (icon != null && icon >= 0)
					{
						flagView.setImageResource(icon);
					}
					else
					{
						flagView.setImageDrawable(null);
					}
					nameView.setText(l.name);
				}
			}
			
			public void bindReference(Language ref)
			{
				referenceLanguage = ref;
				
				// The subtitle changes only when both languages are known, and getSubtitle
				// receives the reference language's id.
				if (ref != null && language != null)
				{
					subtitleView.setText(language.getSubtitle(ref.id));
				}
			}
		}
	}
	
	/**
	 * Runs once when the class is loaded, after LANG_ICONS has been created. A code that has no
	 * entry here shows no flag, and n/a serves the Other entry.
	 */
	static
	{
		LANG_ICONS.put("af", R.drawable.flag_af);
		LANG_ICONS.put("sq", R.drawable.flag_al);
		LANG_ICONS.put("ar", R.drawable.flag_ar);
		LANG_ICONS.put("az", R.drawable.flag_az);
		LANG_ICONS.put("eu", R.drawable.flag_basque);
		LANG_ICONS.put("bn", R.drawable.flag_bd);
		LANG_ICONS.put("be", R.drawable.flag_by);
		LANG_ICONS.put("bg", R.drawable.flag_bg);
		LANG_ICONS.put("ca", R.drawable.flag_catalonia);
		LANG_ICONS.put("zh", R.drawable.flag_cn);
		LANG_ICONS.put("tw", R.drawable.flag_tw);
		LANG_ICONS.put("hr", R.drawable.flag_hr);
		LANG_ICONS.put("cs", R.drawable.flag_cz);
		LANG_ICONS.put("da", R.drawable.flag_dk);
		LANG_ICONS.put("nl", R.drawable.flag_nl);
		LANG_ICONS.put("en", R.drawable.flag_gb);
		LANG_ICONS.put("eo", R.drawable.flag_eo);
		LANG_ICONS.put("et", R.drawable.flag_ee);
		LANG_ICONS.put("tl", R.drawable.flag_ph);
		LANG_ICONS.put("fi", R.drawable.flag_fi);
		LANG_ICONS.put("fr", R.drawable.flag_fr);
		LANG_ICONS.put("gl", R.drawable.flag_gl);
		LANG_ICONS.put("ka", R.drawable.flag_ge);
		LANG_ICONS.put("de", R.drawable.flag_de);
		LANG_ICONS.put("el", R.drawable.flag_gr);
		LANG_ICONS.put("gu", R.drawable.flag_gu);
		LANG_ICONS.put("ht", R.drawable.flag_ht);
		LANG_ICONS.put("iw", R.drawable.flag_il);
		LANG_ICONS.put("hi", R.drawable.flag_in);
		LANG_ICONS.put("hu", R.drawable.flag_hu);
		LANG_ICONS.put("is", R.drawable.flag_is);
		LANG_ICONS.put("in", R.drawable.flag_id);
		LANG_ICONS.put("ga", R.drawable.flag_ie);
		LANG_ICONS.put("it", R.drawable.flag_it);
		LANG_ICONS.put("ja", R.drawable.flag_jp);
		LANG_ICONS.put("kn", R.drawable.flag_kn);
		LANG_ICONS.put("ko", R.drawable.flag_kr);
		LANG_ICONS.put("la", R.drawable.flag_la);
		LANG_ICONS.put("lv", R.drawable.flag_lv);
		LANG_ICONS.put("lt", R.drawable.flag_lt);
		LANG_ICONS.put("mk", R.drawable.flag_mcd);
		LANG_ICONS.put("ms", R.drawable.flag_my);
		LANG_ICONS.put("mt", R.drawable.flag_mt);
		LANG_ICONS.put("no", R.drawable.flag_no);
		LANG_ICONS.put("fa", R.drawable.flag_ir);
		LANG_ICONS.put("pl", R.drawable.flag_pl);
		LANG_ICONS.put("pt", R.drawable.flag_pt);
		LANG_ICONS.put("ro", R.drawable.flag_ro);
		LANG_ICONS.put("ru", R.drawable.flag_ru);
		LANG_ICONS.put("sr", R.drawable.flag_rs);
		LANG_ICONS.put("sk", R.drawable.flag_sk);
		LANG_ICONS.put("sl", R.drawable.flag_si);
		LANG_ICONS.put("es", R.drawable.flag_es);
		LANG_ICONS.put("sw", R.drawable.flag_swahili);
		LANG_ICONS.put("sv", R.drawable.flag_se);
		LANG_ICONS.put("ta", R.drawable.flag_ta);
		LANG_ICONS.put("te", R.drawable.flag_te);
		LANG_ICONS.put("th", R.drawable.flag_th);
		LANG_ICONS.put("tr", R.drawable.flag_tr);
		LANG_ICONS.put("uk", R.drawable.flag_ua);
		LANG_ICONS.put("ur", R.drawable.flag_pk);
		LANG_ICONS.put("vi", R.drawable.flag_vn);
		LANG_ICONS.put("cy", R.drawable.flag_wales);
		LANG_ICONS.put("yi", R.drawable.flag_yi);
		LANG_ICONS.put("br", R.drawable.flag_br);
		LANG_ICONS.put("am", R.drawable.flag_am);
		LANG_ICONS.put("bs", R.drawable.flag_bs);
		LANG_ICONS.put("ku", R.drawable.flag_ku);
		LANG_ICONS.put("mn", R.drawable.flag_mn);
		LANG_ICONS.put("ig", R.drawable.flag_ig);
		LANG_ICONS.put("kk", R.drawable.flag_kk);
		LANG_ICONS.put("ne", R.drawable.flag_ne);
		LANG_ICONS.put("my", R.drawable.flag_my_1);
		LANG_ICONS.put("jv", R.drawable.flag_jv);
		LANG_ICONS.put("km", R.drawable.flag_km);
		LANG_ICONS.put("es-rUS", R.drawable.flag_es_US);
		LANG_ICONS.put("es-rMX", R.drawable.flag_es_MX);
		LANG_ICONS.put("yo", R.drawable.flag_yo);
		LANG_ICONS.put("zu", R.drawable.flag_zu);
		LANG_ICONS.put("en-rUS", R.drawable.flag_en_US);
		LANG_ICONS.put("n/a", R.drawable.flag_unknown);
	}
}
