package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

// 数据库.
public final class WordDatabase
{
    /**
     * Returns the one shared instance. Only the first call needs a context; later calls skip
     * initialization and ignore the argument. Synchronized so two first callers cannot both run
     * initialize.
     */
    public static synchronized WordDatabase getInstance(Context context)
    {
        if (SingletonHolder.INSTANCE.initialized == false) {
            if (context == null) {
                throw new IllegalStateException("database initialization attempt with null context");
            }
            SingletonHolder.INSTANCE.initialized = true;
            SingletonHolder.INSTANCE.initialize(context);
        }
        return SingletonHolder.INSTANCE;
    }
    
    private void initialize(Context context) throws SQLException
    {
        // Open count starts at zero. open() increments it and close() decrements it.
        openCount = 0;
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity or other short-lived component.
        context = context.getApplicationContext();
        try {
            mdatabase = new WordsDatabaseHelper(context, "FELData.db", 37);
        }
        catch (SQLException ex) {
            throw ex;
        }
    }
    
    // 判断数据库是否初始化完成.
    public boolean isReady()
    {
        // Asks the helper alone; the open count and the open database are left to their users.
        return mdatabase.isReady();
    }

    // 返回parentId下的所有Word.
    /**
     * Get all the words of a given group, or return the game entries if the
     * group ID is -2.
     * 
     * 如果parentId == -2, 返回所有的游戏title. 否则, 只返回一级的单词. 
     * parentId即为目录的id
     *
     * @param parentId
     *            the current word group ID
     *  参数
     *            showHidden : 是否读取音标
     *            strictLevelFilter : true时只返回level等于当前level限制的单词
     * @return this group's word list
     * @throws SQLException
     */
    public List<WordEntry> getWords(int parentId, boolean showHidden, boolean strictLevelFilter)
    {
        // For -2 the result comes from getGameEntries and can be null when no games match. Every
        // other id yields a list, empty when nothing matches.
        List<WordEntry> list;
        if (parentId == -2)
            list = getGameEntries(parentId);
        else {     
            // Arguments fill the placeholders in order. First comes WordsT's language, looked up
            // with the fixed languageCode, then WordsN's with the current language, then the
            // parent id and the level limit. Codes are wrapped in single quotes because rawQueryInlined
            // pastes arguments into the SQL text.
            String strQuery;
            // Strict filtering keeps only words whose level equals the current limit; otherwise
            // levels 0 up to the limit pass. With limit 2, strict gives level 2 only and
            // non-strict gives 0, 1 and 2.
            if (strictLevelFilter)
                strQuery = 
                    "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme " + 
                    "FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT " +
                    "   JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID " + 
                    "   JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty == ? ";
            else
                strQuery = 
                    "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme " + 
                    "FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT " +
                    "   JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID " + 
                    "   JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0";

            // 这里获取Word以及TranstationWord
            Cursor cursor = rawQueryInlined(strQuery,	new String[] {
                    queryString(
                            "SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ",
                            new String[] { '\'' + languageCode + '\'' }),
                    queryString(
                            "SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ",
                            new String[] { '\'' + getLanguageCode() + '\'' }),
                    Integer.toString(parentId),
                    Integer.toString(getLevelLimit()) });
    
            // read the list of words
            list = new ArrayList<WordEntry>();
            // An empty cursor is closed in the else branch. A non-empty one is closed in the
            // finally block after every row is read.
            if (cursor != null && cursor.getCount() != 0) {
                try {
                    cursor.moveToFirst();
                    do {
                        // 读取query中的记录
                        WordEntry readWord = readWordWithHierarchy(cursor, showHidden);
                        // 将querry中的每一条记录保存到list中.
                        list.add(readWord);
                    } while (cursor.moveToNext());
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
            else if (cursor != null)
                cursor.close();
        }
        return list;
    }     

    /**
     * Get all the words up to the given level for a certain group. This is
     * somewhat similar to the 'words' query above, but with different
     * composition.
     *
     * @param level
     *            the maximum level difficulty value
     * @param unusedLevel
     *            not used by the query
     * @param showHidden
     *            wrap the hidden text in brackets
     * 
     * @return this group's word list
     * @throws SQLException
     */
    public List<WordEntry> getWordsUpToLevel(int parentId, int level, int unusedLevel, boolean showHidden)
    {
        // unusedLevel never enters the query. Language ids here come from the settings' language
        // list rather than the Languages table, and either lookup yields an empty string when the
        // code is not found.
        Cursor  cursor = rawQueryInlined("SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme " +
                               "FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT " +
                               "   JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID " +
                               "   JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0",
                               new String[] {
                                   lookupLanguageId(languageCode),
                                   getCurrentLanguageId(),
                                   Integer.toString(parentId),
                                   Integer.toString(level)
                               });

        List<WordEntry> wordList;
        if (cursor != null && cursor.getCount() != 0) { 
            wordList = new ArrayList<WordEntry>(cursor.getCount());
            try {
                cursor.moveToFirst();
                do {
                    WordEntry word = readWord(cursor, showHidden);
                    // Applied after readWord, so with showHidden the brackets wrap the phoneme, or
                    // the column 2 word in reversed mode. A note "ola" becomes "[ ola ]".
                    if (showHidden)
                        word.note = "[ " + word.note + " ]";
                    
                    wordList.add(word);
                } while (cursor.moveToNext());
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
           
        }
        else
            wordList = new ArrayList<WordEntry>();

        return wordList;
    }     

    /**
     * Read a word entry during a word/word-group query
     * 
     * @param cursor
     *            the cursor created after the query
     * @param showHidden
     *            show the hidden translation or not
     * @return a word entry with the correct fields filled up
     */
    private WordEntry readWord(Cursor cursor, boolean showHidden)
    {
        // Column positions 0 to 5 must match the SELECT list order of the word queries: id,
        // parent, word, translation, level, phoneme.
        int     id          = cursor.getInt(0);
        int     parentId    = cursor.getInt(1);

        String  word        = decodeText(cursor.getBlob(2));
        String  note        = decodeText(cursor.getBlob(3));

        int     level       = cursor.getInt(4);
        
        WordEntry wordEntry = new WordEntry(id, parentId, word, note, level, false, true);

        // With showHidden the translation from column 3 is replaced. In reversed mode the word
        // moves into note and the phoneme takes its place.
        if (showHidden) {
            String phoneme = decodeText(cursor.getBlob(5));
            if (AppGlobal.getInstance().getDataStore().isReversed()) {
                wordEntry.note = wordEntry.word;
                wordEntry.word = phoneme;
            }
            else
                wordEntry.note = phoneme;
        }
                
        return wordEntry;
    }

    /**
     * Count the number of words for each level (except 0)
     * 
     * @param parentId
     *            this group's ID
     * @return an array with one counter for each level
     */
    public SparseIntArray countWordsByLevel(int parentId)
    {
        // Levels 0 and below are excluded, leaving one count per distinct level.
        Cursor cursor = rawQueryInlined("SELECT Count(Media.MediaId), Media.LevelDifficulty FROM Media WHERE Media.LevelDifficulty > 0 and ParentId = ? GROUP BY Media.LevelDifficulty",
                new String[] { Integer.toString(parentId) });

        // Stays null when the cursor is null or has no rows.
        SparseIntArray levelCount = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();

                    // Each count is stored under its level, so a missing level is simply absent.
                    levelCount = new SparseIntArray();

                    do {
                        levelCount.put(cursor.getInt(1), cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return levelCount;
    }
    
    /**
     * Get the current level maximum limit
     * 
     * @return maximum word level to be considered
     */
    private static int getLevelLimit()      {       return AppGlobal.getInstance().getDataStore().getDifficulty();    }
    
    /**
     * Get the currently selected language 获取当前语言标志
     * @return the current language code
     */
    private static String getLanguageCode() {
        return AppGlobal.getInstance().getDataStore().getLanguageCode();
    }

    /**
     * Get the ID of the currently selected language 获取当前语言的ID
     * 
     * @return the language ID, or an empty string if not found
     */
    private static String getCurrentLanguageId()
    {
             String langCode        = AppGlobal.getInstance().getDataStore().getLanguageCode();
        Language language = Language.LanguageFinder.find(AppGlobal.getInstance().getLanguageDataManager().getLanguages(), langCode);
            return language != null ? Integer.toString(language.id) : "";
    }
    
    /**
     * Get the ID of the given language code
     * 
     * @return the language ID, or an empty string if not found
     */
    private static String lookupLanguageId(String langCode)
    {
        Language language = Language.LanguageFinder.find(AppGlobal.getInstance().getLanguageDataManager().getLanguages(), langCode);
           return language != null ? Integer.toString(language.id) : "";
    }

    /**
     * Read a word entry, marking whether it has grandchildren and children
     */
    private WordEntry readWordWithHierarchy(Cursor cursor, boolean showHidden)
    {
        // Same column layout as readWord. Each row costs two further queries, one for children and
        // one for media two levels down, both keyed by the row's MediaID.
        int     id          = cursor.getInt(0);
        int     parentId    = cursor.getInt(1);

        String  word        = decodeText(cursor.getBlob(2));
        String  note        = decodeText(cursor.getBlob(3));

        int     level       = cursor.getInt(4);
        
        WordEntry wordEntry = new WordEntry(id, parentId, word, note, level,
                hasNoGrandchildren(cursor.getInt(0)), hasNoChildren(cursor.getInt(0)));

        if (showHidden) {
            String phoneme = decodeText(cursor.getBlob(5));
            if (AppGlobal.getInstance().getDataStore().isReversed()) {
                wordEntry.note = wordEntry.word;
                wordEntry.word = phoneme;
            }
            else
                wordEntry.note = phoneme;
        }
                
        return wordEntry;
    }

    /**
     * allowBasicOnly caps the level at 3 instead of the user's limit, and with strictLevelFilter
     * the level must equal that cap. ids are inlined as a parenthesised list built by joinIds.
     */
    public List<WordEntry> getWordsByIds(Set<Integer> ids, boolean showPhoneme, boolean strictLevelFilter, boolean allowBasicOnly)
    {
        Cursor cursor;
        
        String strQuery;
        if (strictLevelFilter)
            strQuery = 
                "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme " + 
                "FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT " +
                "   JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID " + 
                "   JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.LevelDifficulty = ? AND Media.MediaID IN ?";
        else
            strQuery = 
                "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme " + 
                "FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT " +
                "   JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID " + 
                "   JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0 AND Media.MediaID IN ?";

        // The id list is the last argument because its placeholder is the last '?' in both
        // queries.
        cursor = rawQueryInlined(strQuery,
                               new String[] {
                                   queryString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { '\'' + languageCode + '\''}),
                                   queryString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { '\'' + getLanguageCode() + '\''}),
                                   Integer.toString(allowBasicOnly ? 3 : getLevelLimit()),
                                   joinIds(ids)
                               });

        // read the list of words
        List<WordEntry> list = new ArrayList<WordEntry>();
        if (cursor != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                do {
                    WordEntry word = readWordWithHierarchy(cursor, showPhoneme);
                    list.add(word);
                } while (cursor.moveToNext());
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        else if (cursor != null)
            cursor.close();

        return list;
    }
    
    /**
     * Builds "( 4,9)" from {4, 9}: the trailing comma is overwritten with ')'. An empty set gives
     * "()" because the space after '(' is what gets replaced. Order follows the set's iteration
     * order.
     */
    private static String joinIds(Set<Integer> ids)
    {
        StringBuilder sb = new StringBuilder("( ");
        for (Integer id: ids) {
            sb.append(id).append(",");
        }
        sb.setCharAt(sb.length() - 1, ')');
        return sb.toString();
    }

    /**
     * True when no media row names mediaId as its parent. LIMIT 1 stops at the first child found.
     */
    private boolean hasNoChildren(int mediaId)
    {
        String strRet = queryString(
            "SELECT Media.MediaID FROM Media WHERE Media.ParentID = ? LIMIT 1 ",
            new String[] { Integer.toString(mediaId) });
        
        return strRet == null;
    }
    
    /**
     * strRet is null when the query finds no second-level media under mediaId. The inner LIMIT 1
     * limits that search to one child of mediaId.
     */
    private boolean hasNoGrandchildren(int mediaId)
    {
        String strRet = queryString(
            // 查找mediaId下两级的媒体, 没有则返回null
            "SELECT MID3 FROM (SELECT Media.MediaID AS MID3, Media.ParentID as PID3 FROM Media) " +
            "   JOIN (SELECT MID2 FROM Media " +
            "      JOIN (SELECT Media.MediaID AS MID2, Media.ParentID as PID2 FROM Media) ON PID2 = Media.MediaID " +  
            "         WHERE Media.MediaID = ? LIMIT 1) " +
            "   ON PID3 = MID2 LIMIT 1 ",
            new String[] { Integer.toString(mediaId) });

        return strRet == null;
    }

    /**
     * Get the game list when the group ID equals to -2
     * 获取游戏title列表.
     * 通过查找不同游戏id的GameType来获取不同的title
     * 
     * @param parentId  used as the parent ID of every entry
     *             
     * @return a dummy word list containing the game list, or null if empty
     * @throws SQLException
     */
    private List<WordEntry> getGameEntries(int parentId)
    {
        // Games are matched by language code, not id, so the codes are quoted and inlined
        // directly. GamesT uses the fixed languageCode for names and GamesN the current language
        // for notes. Rows come out ordered by GameType.
        Cursor cursor = rawQueryInlined(
                "SELECT GamesT.GameType, GamesT.GameName, GamesN.GameName FROM " +
                    "   (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesT " +
                    "   JOIN " +
                    "   (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesN " +
                    "   ON GamesT.GameType = GamesN.GameType ORDER BY(GamesT.GameType) ASC ",
                new String[] { '\'' + languageCode + '\'', '\'' + getLanguageCode() + '\'' });
        try {
            // Null rather than an empty list when no games match; callers must check.
            if (cursor.getCount() == 0)
                return null;
            
            List<WordEntry> wordList = new ArrayList<WordEntry>(cursor.getCount());
            cursor.moveToFirst();
            do {
                int gameId = cursor.getInt(0);
                
                // 获取游戏名.
                String gameName = decodeText(cursor.getBlob(1));
                String gameNote = decodeText(cursor.getBlob(2));

                // parentId becomes every entry's parent id, and level is always 0.
                WordEntry entry = new WordEntry(gameId, parentId, gameName, gameNote, 0, true, false); 
                wordList.add(entry);
            } while (cursor.moveToNext());

            return wordList;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Get the list of all supported languages, together with their
     * translations 
     * 
     * 获取所有的语言Language种类.
     * @return list of language descriptions with full information
     */
    public List<Language> getLanguages()
    {
        // Only languages with LanguageSupport above 0 are read, sorted by name.
        Cursor cursor = rawQueryInlined(
            "SELECT LanguageID, LanguageCode, LanguageName, LanguageSupport, MinSearchChars, IsRTL, " + 
            "       LanguageCodeAndroid, LanguageCodeSpeech, VoiceRecognition FROM Languages WHERE LanguageSupport > 0 ORDER BY LanguageName ASC ",
            null);
        try {
            // Null, not an empty list, when no language qualifies.
            if (cursor.getCount() == 0)
                return null;

            List<Language> langList = new ArrayList<Language>(cursor.getCount());
            cursor.moveToFirst();
            do {
                int id              = cursor.getInt(0);
                String code         = cursor.getString(1);
                String name         = decodeText(cursor.getBlob(2));
                int support         = cursor.getInt(3);
                int minSearchChars = cursor.getInt(4);
                boolean isRTL       = cursor.getInt(5) != 0;
                String androidCode  = cursor.getString(6);
                String speechCode   = cursor.getString(7);
                boolean voiceRecognition = cursor.getInt(8) != 0;
    
                // Each language triggers one more query for its titles while this cursor is still
                // open.
                Language language = new Language(id, code, name, support, minSearchChars, isRTL, androidCode, speechCode, voiceRecognition);
                langList.add(language);
                // 获取语言对应的Title.
                language.setTitles(getLanguageTitles(id));
            } while (cursor.moveToNext());
            
            return langList;
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Get the map of the language translation table
     * @param languageID  language translation map
     * 
     * @return the list of language translations
     */
    private SparseArray<String> getLanguageTitles(int languageID)
    {
        // Maps LangIDTo to LangTitle for rows whose LangIDFrom is languageID.
        SparseArray<String> titles = new SparseArray<String>();

        Cursor cursor = rawQueryInlined(
            "SELECT LangIDTo, LangTitle FROM LangTrans WHERE LangIDFrom = ?",
            new String[] { Integer.toString(languageID) });

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                  int languageIdTo  = cursor.getInt(0);
                  String title      = cursor.getString(1);
                  // SparseArray.append is cheapest when keys arrive in ascending order and still
                  // inserts correctly when they do not.
                  titles.append(languageIdTo, title);
                }
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return titles;
    }
    
    /**
     * Get all the words of a given folder ID and of its direct subfolders,
     * followed by the game entries, or null if the group ID is -2
     * 
     * @param parentId
     *            the current group ID
     * @return this group's word list
     * @throws SQLException
     */
    public List<WordEntry> getWordsInFolder(int parentId)      // 如果parentId == -2， 返回null
    {
        // Unlike getWords, -2 gives null here.
        if (parentId == -2)
            return null;
        
        // Collects media whose parent is parentId itself or one of its direct children, so words
        // one level deeper come along. Both first placeholders get parentId. Level is column 2
        // here and the two words columns 3 and 4, unlike the other word queries.
        Cursor  cursor = rawQueryInlined("SELECT M.MediaID, M.ParentID, M.LevelDifficulty, WT.Word, WN.Word FROM (" +
                                   "   SELECT MediaID, ParentID, LevelDifficulty" +
                                   "     FROM MEDIA AS M1" +
                                   "     WHERE M1.ParentID IN" +
                                   "     (" +
                                   "     SELECT ?" +
                                   "           UNION" +
                                   "           SELECT MediaID FROM MEDIA WHERE ParentID = ?" +
                                   "     )" +
                                   " ) AS M INNER JOIN (" +
                                   "     SELECT Word, MediaID" +  
                                   "       FROM Words AS W1" +
                                   "       WHERE W1.LanguageID = ?" +
                                   " ) AS WT ON M.MediaID = WT.MediaID INNER JOIN (" +
                                   "     SELECT Word, MediaID" + 
                                   "       FROM Words" + 
                                   "       WHERE LanguageID = ?" +
                                   " ) AS WN ON WT.MediaID = WN.MediaID WHERE M.LevelDifficulty <= ? AND M.LevelDifficulty >= 0",
                                   new String[] {
                                               Integer.toString(parentId),
                                               Integer.toString(parentId),
                                               queryString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { '\'' + languageCode + '\'' }),
                                               queryString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { '\'' + getLanguageCode() + '\'' }),
                                               Integer.toString(getLevelLimit())
                                   });
        
        List<WordEntry> list = new ArrayList<WordEntry>();
        
        try {
            // With no words the list returns empty, without the game entries.
            if (cursor.getCount() == 0)
                return list;
            
            cursor.moveToFirst();
            do {
                    int wordId      = cursor.getInt(0);
                    int parentGroupId = cursor.getInt(1);
                    int level       = cursor.getInt(2);
    
                    String word     = decodeText(cursor.getBlob(3));
                    String note     = decodeText(cursor.getBlob(4));         
                    WordEntry entry = new WordEntry(wordId, parentGroupId, word, note, level, true, false);
                    list.add(entry);
            } while (cursor.moveToNext());

            // Get the game entries and add them to the bottom of the list
            List<WordEntry> gameList = getGameEntries(-2);
            // Game entries get parent id -2. Null means no games, so nothing is added.
            if (gameList != null)
                list.addAll(gameList);
        } finally {
            cursor.close();
        }
        
        return list;
    }
    
    /**
     * WT is bound to downLangCode and WN to upLangCode, and only media whose level equals
     * fromLevel are returned. Column 2 holds the up-language word and column 3 the down-language
     * word. The constructor receives them swapped, so the entry's word is the down-language text
     * and its note the up-language text.
     */
    public List<Pair<WordEntry, Integer>> getNotifications(String upLangCode, String downLangCode, int fromLevel)
    {
        List<Pair<WordEntry, Integer>> resultList = new ArrayList<Pair<WordEntry, Integer>>();
        
        Cursor cursor = rawQueryInlined(
            "SELECT N.MediaID, M.ParentID, WN.Word, WT.Word, M.LevelDifficulty, WT.Phoneme FROM Notifications AS N " + 
            "JOIN Media AS M ON N.MediaID = M.MediaID " + 
            "JOIN Words AS WT ON M.MediaID = WT.MediaID AND WT.LanguageID = ? " + 
            "JOIN Words AS WN ON WT.MediaID = WN.MediaID AND WN.LanguageID = ? " + 
            "WHERE M.LevelDifficulty = ? ",
            new String[] { 
                queryString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { '\'' + downLangCode + '\''}),
                queryString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] { '\'' + upLangCode + '\'' }),
                Integer.toString(fromLevel)
            });
        
        try {
            if (cursor.getCount() == 0)
                // No data found
                return resultList;
            
            cursor.moveToFirst();
            do {
                int id  = cursor.getInt(0);
                int parentId = cursor.getInt(1);
                
                String word = decodeText(cursor.getBlob(2));
                String note = decodeText(cursor.getBlob(3));
                
                int level = cursor.getInt(4);

                // groupId is the grandparent: the ParentID of this row's parent, found with one
                // extra query per row.
                int groupId = Integer.valueOf(queryString("SELECT ParentID FROM Media WHERE MediaID = ? ",
                                                          new String[] { Integer.toString(parentId) }));

                WordEntry entry = new WordEntry(
                    id, parentId, note, word, level, 
                    true,
                    false
                );
                
                resultList.add(new Pair<WordEntry, Integer>(entry, groupId));          
            } while (cursor.moveToNext());
        }
        finally {
            if (cursor != null)
                cursor.close();
                
        }
        
        return resultList;
    }

    /**
     * The direct children of parentId at every level, ordered by id, with their text in the
     * course language (word) and the user's language (reading).
     */
    public List<WordEntry> getChildNodes(int parentId)
    {
        Cursor cursor = mdatabase.getReadableDatabase().rawQuery(
                "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM Media " +
                "JOIN Words AS WordsT ON WordsT.MediaID = Media.MediaID AND WordsT.LanguageID = (SELECT LanguageID FROM Languages WHERE LanguageCode = ?) " +
                "JOIN Words AS WordsN ON WordsN.MediaID = Media.MediaID AND WordsN.LanguageID = (SELECT LanguageID FROM Languages WHERE LanguageCode = ?) " +
                "WHERE Media.ParentID = ? ORDER BY Media.MediaID",
                new String[] { languageCode, getLanguageCode(), Integer.toString(parentId) });
        List<WordEntry> list = new ArrayList<WordEntry>();
        try {
            while (cursor.moveToNext()) {
                list.add(readWordWithHierarchy(cursor, false));
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Maps each direct child with a level above 0 to its LevelDifficulty.
     */
    public SparseIntArray getLevelsByParent(int parentId)
    {
        SparseIntArray levels = new SparseIntArray();
        Cursor cursor = mdatabase.getReadableDatabase().rawQuery(
                "SELECT MediaID, LevelDifficulty FROM Media WHERE ParentID = ? AND LevelDifficulty > 0",
                new String[] { Integer.toString(parentId) });
        try {
            while (cursor.moveToNext()) {
                levels.put(cursor.getInt(0), cursor.getInt(1));
            }
        }
        finally {
            cursor.close();
        }
        return levels;
    }

    /**
     * Direct children only; an empty list, never null, when there are none.
     */
    public List<Integer> getMediaIdsByParent(int parentId)
    {
        List<Integer> resultList = new ArrayList<Integer>();
        
        Cursor cursor = rawQueryInlined("SELECT Media.MediaID FROM Media WHERE Media.ParentID = ?",
                new String[] { Integer.toString(parentId) });
        
        try {
            if (cursor.getCount() == 0)
                // No data found
                return resultList;
            
            cursor.moveToFirst();
            do {
                resultList.add(cursor.getInt(0));    
            } while (cursor.moveToNext());
        }
        finally {
            cursor.close();
        }
        
        return resultList;
    }

    /**
     * Constructor 构造函数; the database language code is fixed to "pt"
     */
    private WordDatabase()
    {
        // languageCode is final and fixed here, so the first language side of every word query
        // uses "pt". mdatabase stays null until initialize runs from getInstance.
        initialized = false;
        languageCode = "pt";
    }
    
    /**
     * Counts opens so that close() only shuts the database once every open has been matched.
     * Returns whether a readable handle was obtained.
     */
    public synchronized boolean open() throws SQLException
    {
        /**打开数据库
        * open: Starts the database if it has not been started.
        */
        openCount ++;
        return mdatabase.getReadableDatabase() != null;
    }

    /**
     * 关闭数据库
     */
    
    public synchronized void close()
    {
        // Extra closes drive the count to zero or below. It is reset to 0 so a later open starts
        // counting from 1.
        openCount--;
        if (openCount <= 0) {
            mdatabase.close();
            openCount = 0;
        }
    }

    /**
     * 执行query
     * @param query the query string
     * @param selectionArgs selection arguments
     * @return the result cursor
     * @throws SQLException
     */
    private Cursor rawQueryInlined(String query, String[] selectionArgs) throws SQLException
    {
        // Each argument is pasted as raw text into the first remaining '?'. String values must
        // therefore carry their own quotes, and no argument may contain '?', or the next argument
        // would land inside it. Extra arguments are ignored once no '?' remains, and with null
        // arguments the query runs unchanged.
        StringBuilder finalQuery = new StringBuilder(query);

        // Replace all instances of "?" in the query String
        for (int i = 0; selectionArgs != null && i < selectionArgs.length; ++i) {
            int position = finalQuery.indexOf("?");
            if (position < 0) break;  // No question marks left to replace.
            finalQuery.replace(position, position + 1, selectionArgs[i]);
        }

        try {
            return mdatabase.getReadableDatabase().rawQuery(finalQuery.toString(), null);
        } catch (SQLException e) {
            throw e;
        }
    }
    
    /**
     * 执行Query,并查找query里面的string
     * @param query
     * @param selectionArgs
     * @return the first column of the first row, or null if there is none
     */
    private String queryString(String query, String[] selectionArgs)
    {
        // Reads only the first column of the first row as text. Numeric ids come back in string
        // form, ready to be pasted into another query.
        Cursor cursor = rawQueryInlined(query, selectionArgs);
        String str = null;
        
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only one value is returned
                str = cursor.getString(0);
            }
        } finally {
            cursor.close();
        } 
        
        return str;
    }

    /**
     * Decode a blob array into an UTF-8 string
     */
    private static String decodeText(byte [] blob)
    {
        String text;
        try {
            // A null blob becomes the literal text "null", not a null reference. Only one trailing
            // NUL is removed afterwards, so bytes for "abc" plus a zero byte decode to "abc".
            text = blob != null ? new String(blob, "UTF-8") : "null";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text = "null";
        }
        // Strip a trailing NUL character
        if (text.charAt(text.length() - 1) == 0) 
            text = text.substring(0, text.length() - 1);
        return text;
    }
    
    /**
     * INSTANCE is created when SingletonHolder is first touched, and class initialization keeps it
     * to one instance. The database inside is set up separately by getInstance.
     */
    static class SingletonHolder {
        static final WordDatabase INSTANCE =  new WordDatabase();
    }
        
    private volatile boolean initialized = false;
    private final String languageCode;

    private WordsDatabaseHelper   mdatabase;
    /**
     * Incremented by open() and decremented by close(), both synchronized.
     */
    private volatile int          openCount;

}
