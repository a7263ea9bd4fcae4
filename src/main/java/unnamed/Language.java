package unnamed;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

/**
 * A language of the Languages table, with its titles in the other languages (LangTrans).
 */
public class Language {
    public final int id;
    public final String code;
    public final String name;
    /** The language can be spoken to the speech recognizer. */
    public final boolean supportsSpeech;
    /** The locale handed to the speech recognizer. */
    public final String speechLocale;
    private SparseArray<String> titles = new SparseArray<>();

    public Language(int id, String code, String name, int support, int minSearchChars, boolean isRTL,
                    String androidCode, String speechCode, boolean voiceRecognition) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.supportsSpeech = voiceRecognition;
        this.speechLocale = speechCode;
    }

    /**
     * Titles keyed by the id of the language they are written in.
     */
    public void setTitles(SparseArray<String> titles) {
        this.titles = titles;
    }

    /**
     * This language's title written in the language with the given id, or null.
     */
    public String getSubtitle(int languageId) {
        return titles.get(languageId);
    }

    @Override
    public String toString() {
        return "{" + id + ", " + code + ", " + name + "}";
    }

    public static class LanguageFinder {
        /**
         * The language with the code, or null; a null list gives null.
         */
        public static Language find(List<Language> languages, String code) {
            if (languages != null) {
                for (Language l : languages) {
                    if (l.code.equals(code)) {
                        return l;
                    }
                }
            }
            return null;
        }
    }

    public static class LanguageIndex {
        /**
         * Reads the supported languages from the word database in the background.
         */
        public static void load(LanguageLoadCallback callback) {
            new LoadTask(callback).execute();
        }

        /** -1 when absent. */
        public static int indexOfCode(List<Language> languages, String code) {
            for (int i = 0; i < languages.size(); ++i) {
                if (languages.get(i).code.equals(code)) {
                    return i;
                }
            }
            return -1;
        }

        /** -1 when absent. */
        public static int indexOfId(List<Language> languages, int id) {
            for (int i = 0; i < languages.size(); ++i) {
                if (languages.get(i).id == id) {
                    return i;
                }
            }
            return -1;
        }

        /** null when absent. */
        public static Language findById(List<Language> languages, int id) {
            int i = indexOfId(languages, id);
            return i < 0 ? null : languages.get(i);
        }

        public interface LanguageLoadCallback {
            Context getContext();
            void onLanguagesLoaded(List<Language> languages);
            void onLanguagesProgress(int progress, int max);
            void onLanguagesError(Exception e);
        }

        public interface LanguageSelectionListener {
            void selectLanguage(Language language);
        }

        static final class LoadTask extends BackgroundTask<Void, Integer, List<Language>> {
            private final LanguageLoadCallback callback;

            LoadTask(LanguageLoadCallback callback) {
                this.callback = callback;
            }

            @Override
            public List<Language> runInBackground(Void... params) {
                WordDatabase db = WordDatabase.getInstance(callback.getContext());
                db.open();
                publishProgress(10);
                try {
                    return db.getLanguages();
                } finally {
                    db.close();
                    publishProgress(100);
                }
            }

            @Override
            public void onProgressValues(Integer... p) {
                super.onProgressValues(p);
                callback.onLanguagesProgress(p[0], 100);
            }

            @Override
            public void onResult(List<Language> result) {
                super.onResult(result);
                callback.onLanguagesLoaded(result);
            }

            @Override
            public void handleException(Exception e) {
                super.handleException(e);
                callback.onLanguagesError(e);
            }
        }
    }
}
