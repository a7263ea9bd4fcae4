/*
 * Runs one fixed, straight-line sequence of bitwise AND, AND-NOT, OR and XOR assignments over the
 * numbered words of a shared BitsliceState, so each bit position of those words is an independent
 * evaluation of the same boolean network. The constructor only keeps the state reference, and
 * transform reads and rewrites that object in place. Some words are read early with the value they
 * had on entry, later have a new result folded in as x = y ^ x, and then act as masks for the
 * steps after. Others are scratch words, reassigned many times, each value read only until its
 * next write. Because later steps read what earlier ones wrote, moving a statement past another
 * that reads or writes one of its words changes the result.
 */
package unnamed;

/**
 * Holds nothing but one BitsliceState reference, so all computation reads and writes that object,
 * and two processors built on the same state act on the same words.
 */
final class BlockProcessor implements BlockTransform
{
    /**
     * Never reassigned in the shown code. The object it refers to is mutated in place by
     * transform, so its words after one call are the inputs to the next; for example, v83 is read
     * before it is written at the start of transform.
     */
    private BitsliceState state;

    /**
     * A null state is accepted here. It only fails, with a NullPointerException, at the first
     * field read in transform.
     */
    BlockProcessor(BitsliceState state)
    {
        // Stores the reference without copying it, so any caller holding the same BitsliceState
        // sees every write that transform makes.
        this.state = state;
    }

    // Evaluates a fixed bitsliced boolean circuit on the words of the shared state; the byte arrays are not used.
    @Override
    public final void transform(byte[] input,  byte[] output)
    {
        // v83 enters with its value from before the call. XOR with v81 is 1 only where the two
        // differ, and the next step keeps v164 only where they agree. Example: v81 = 1 and v83 = 1
        // give 0, so v83 becomes v164.
        state.v83 = state.v81 ^ state.v83;
        state.v83 = state.v164 & ~state.v83;
        // All operands here are entry values. The result is folded into v31 next, and then v83 is
        // reused.
        state.v83 = state.v140 ^ state.v83;
        // v31 is written only here in this method, and every later read of v31 sees this new
        // value, so this step must stay ahead of all of them.
        state.v31 = state.v83 ^ state.v31;
        // v83 now holds v15 | v31. Nothing reads or writes it again until it is XORed with v178
        // and folded into v81 in the v23 block.
        state.v83 = state.v15 | state.v31;
        // v140, v81 and v155 are the OR, AND and XOR of the pair (v63, v31). For v63 = 1 and v31 =
        // 0 they are 1, 0 and 1.
        state.v140 = state.v63 | state.v31;
        state.v81 = state.v31 & state.v63;
        // v18 and the later v140 step both read v81 while it still holds v31 & v63. v81 is
        // overwritten with v31 & v15 just below, so both reads must come first.
        state.v18 = state.v39 & state.v81;
        state.v155 = state.v63 ^ state.v31;
        state.v153 = state.v39 & ~state.v155;
        // v153 = (v63 | v31) ^ (v39 & ~(v63 ^ v31)). Example: v63 = 1, v31 = 0 and v39 = 0 give 1
        // ^ 0 = 1.
        state.v153 = state.v140 ^ state.v153;
        state.v48 = state.v39 & state.v155;
        state.v48 = state.v155 ^ state.v48;
        state.v160 = state.v39 & ~state.v155;
        state.v95 = state.v155 ^ state.v39;
        state.v58 = state.v39 & ~state.v31;
        state.v178 = state.v39 & state.v31;
        // This is the last read of v140 as v63 | v31. The next two steps replace it with (v39 &
        // v31) ^ (v31 & v63), and this must stay above them.
        state.v178 = state.v140 ^ state.v178;
        state.v140 = state.v39 & state.v31;
        state.v140 = state.v81 ^ state.v140;
        // v81 now means v31 & v15 and keeps that value until, once v7 is updated, it becomes v7 &
        // ~v81.
        state.v81 = state.v31 & state.v15;
        state.v179 = state.v63 & ~state.v31;
        state.v180 = state.v39 & ~state.v179;
        // (v63 & ~v31) | v31 reduces to v63 | v31, the value v140 first held. v182, v147 and the
        // rebuilt v181 are built from this OR.
        state.v181 = state.v179 | state.v31;
        state.v182 = state.v39 & state.v181;
        state.v182 = state.v179 ^ state.v182;
        // v147 folds in v63 | v31 on top of its entry value. The v55 block reads the combined
        // value before v147 is reused as a scratch word.
        state.v147 = state.v181 ^ state.v147;
        state.v181 = state.v39 & state.v181;
        state.v181 = state.v155 ^ state.v181;
        // This is the same expression that set v180 above, so v179 and v180 hold equal words until
        // v180 takes in v185.
        state.v179 = state.v39 & ~state.v179;
        // v155 is rebuilt only after its last use as v63 ^ v31, in the v181 step above. From here
        // it means v63 ^ (v39 & v31).
        state.v155 = state.v39 & state.v31;
        state.v155 = state.v63 ^ state.v155;
        state.v183 = state.v39 & ~state.v31;
        state.v184 = state.v31 & ~state.v63;
        // v31 & ~(v31 & ~v63) simplifies to v31 & v63. That value is folded into v180 and v85
        // before v185 is replaced.
        state.v185 = state.v31 & ~state.v184;
        state.v180 = state.v185 ^ state.v180;
        state.v85 = state.v185 ^ state.v85;
        state.v185 = state.v39 & ~state.v184;
        state.v185 = state.v184 ^ state.v185;
        state.v183 = state.v184 ^ state.v183;
        state.v186 = state.v39 & ~state.v184;
        state.v186 = state.v31 ^ state.v186;
        state.v187 = state.v184 ^ state.v39;
        // v145 is combined with v24 as it was on entry. v24 is updated only much later, in the
        // v117 block, and the steps after that update read the new value, so this read must stay
        // above it.
        state.v145 = state.v24 ^ state.v145;
        // v188 is used only in this chain. It is built from v145, v149, v62, v40 and v170, folded
        // into v107, and never read after that.
        state.v188 = state.v145 & state.v149;
        state.v188 = state.v62 ^ state.v188;
        state.v188 = state.v40 & ~state.v188;
        state.v188 = state.v170 ^ state.v188;
        state.v107 = state.v188 ^ state.v107;
        // v37 folds in the updated v107. v37 later pairs with v7 to give the AND, OR and AND-NOT
        // words that the v61 and v29 steps use.
        state.v37 = state.v107 ^ state.v37;
        state.v120 = state.v145 ^ state.v120;
        state.v120 = state.v40 & ~state.v120;
        state.v120 = state.v77 ^ state.v120;
        // v32 is read here with its entry value. v32 takes in v183 in the v23 block, and the v76,
        // v159 and v24 sections read that later value.
        state.v120 = state.v120 & ~state.v32;
        state.v25 = state.v145 ^ state.v25;
        state.v103 = state.v25 ^ state.v103;
        state.v120 = state.v103 ^ state.v120;
        // v89 takes its new value here and is then used again and again as a mask (v89 & x or v89
        // & ~x) in the v9, v55 and v115 sections. All of those reads see this value.
        state.v89 = state.v120 ^ state.v89;

        // v0 is cleared wherever v129 is set, using v129's entry value. v129 is updated later, so
        // this read must stay ahead of that write. Example: v0 = 1 and v129 = 1 give 0.
        state.v0 = state.v0 & ~state.v129;
        state.v169 = state.v0 ^ state.v169;
        state.v109 = state.v169 ^ state.v109;
        state.v109 = state.v75 & ~state.v109;
        state.v109 = state.v16 ^ state.v109;
        // v42 becomes the mask for the long run of v42 & x and v42 & ~x steps that follows. It is
        // updated again once v74 is built, and the v26 block near the end reads that second value.
        state.v42 = state.v109 ^ state.v42;
        state.v109 = state.v152 ^ state.v42;
        state.v80 = state.v42 & ~state.v80;
        state.v141 = state.v42 & state.v141;
        state.v141 = state.v151 ^ state.v141;
        state.v141 = state.v26 & ~state.v141;
        state.v151 = state.v42 & ~state.v34;
        state.v151 = state.v13 ^ state.v151;
        state.v151 = state.v26 & state.v151;
        state.v13 = state.v42 & state.v50;
        state.v13 = state.v59 ^ state.v13;
        state.v144 = state.v42 & state.v144;
        state.v144 = state.v26 & state.v144;
        state.v144 = state.v80 ^ state.v144;
        // ORing with v124 (its entry value here) sets every bit where v124 is 1, whatever the
        // chain produced. v165 and v151 are gated the same way, and v73 through & ~v124.
        state.v144 = state.v124 | state.v144;
        state.v78 = state.v42 & state.v78;
        state.v78 = state.v138 ^ state.v78;
        state.v27 = state.v42 & state.v27;
        state.v27 = state.v26 & ~state.v27;
        state.v165 = state.v42 & ~state.v165;
        state.v165 = state.v152 ^ state.v165;
        state.v165 = state.v26 & ~state.v165;
        state.v165 = state.v78 ^ state.v165;
        state.v165 = state.v124 | state.v165;
        state.v52 = state.v42 & ~state.v52;
        state.v52 = state.v137 ^ state.v52;
        state.v141 = state.v52 ^ state.v141;
        state.v165 = state.v141 ^ state.v165;
        // v7 is written only here. Every later mask built from v7, including those combined with
        // v37, v61, v29 and v23, reads this value.
        state.v7 = state.v165 ^ state.v7;
        // v81 (v31 & v15) is inverted under v7: the result keeps v7's bits where v31 & v15 is 0.
        state.v81 = state.v7 & ~state.v81;
        // With v7 and v37 fixed, v165 = v7 & ~v37, v141 = v37 | v7, v52 = (v37 | v7) & ~v37 (equal
        // to v165), v137 = v7 & v37 and v78 = v37 & ~v7. For v7 = 1 and v37 = 0 they are 1, 1, 1,
        // 0 and 0.
        state.v165 = state.v7 & ~state.v37;
        state.v141 = state.v37 | state.v7;
        state.v52 = state.v141 & ~state.v37;
        state.v137 = state.v7 & state.v37;
        state.v78 = state.v37 & ~state.v7;
        state.v79 = state.v42 & state.v79;
        state.v79 = state.v106 ^ state.v79;
        state.v151 = state.v79 ^ state.v151;
        state.v151 = state.v124 | state.v151;
        state.v110 = state.v42 & ~state.v110;
        state.v110 = state.v116 ^ state.v110;
        state.v110 = state.v26 & state.v110;
        state.v110 = state.v13 ^ state.v110;
        state.v151 = state.v110 ^ state.v151;
        state.v47 = state.v151 ^ state.v47;
        state.v85 = state.v47 & ~state.v85;
        state.v166 = state.v42 & state.v166;
        state.v166 = state.v35 ^ state.v166;
        state.v166 = state.v26 & state.v166;
        state.v166 = state.v109 ^ state.v166;
        state.v142 = state.v42 & ~state.v142;
        state.v142 = state.v118 ^ state.v142;
        state.v73 = state.v42 & ~state.v73;
        state.v73 = state.v69 ^ state.v73;
        state.v73 = state.v26 & ~state.v73;
        state.v73 = state.v142 ^ state.v73;
        state.v73 = state.v73 & ~state.v124;
        state.v73 = state.v166 ^ state.v73;
        // v161 folds in v73 and then serves as a mask in the v117 block. v73 is reused at once to
        // hold v161 | v134 until it is XORed with v147.
        state.v161 = state.v73 ^ state.v161;
        state.v73 = state.v161 | state.v134;
        state.v3 = state.v3 & ~state.v42;
        state.v3 = state.v138 ^ state.v3;
        state.v27 = state.v3 ^ state.v27;
        state.v144 = state.v27 ^ state.v144;
        // v21 takes in v144. Its only later read is where it is masked by ~v29.
        state.v21 = state.v144 ^ state.v21;

        // v19 enters with its value from before the call. Masking out v0 (already cleared where
        // v129 is set), keeping v117 only where the result is 0, and XORing in v131 produce the
        // word folded into v128 and then into v38.
        state.v19 = state.v19 & ~state.v0;
        state.v19 = state.v117 & ~state.v19;
        state.v19 = state.v131 ^ state.v19;
        state.v128 = state.v19 ^ state.v128;
        // v38 is the mask for the next several hundred steps. It is updated again only once v173
        // is built, so every read in between sees this value.
        state.v38 = state.v128 ^ state.v38;
        // v19 = v128 & ~v54 needs v128 before v54 is ORed into it, so these steps rely on their
        // order.
        state.v128 = state.v38 & ~state.v66;
        state.v128 = state.v43 ^ state.v128;
        state.v19 = state.v128 & ~state.v54;
        state.v128 = state.v54 | state.v128;
        // v131 becomes v157 ^ v38. It feeds v144, v111 and, later, v68 before it is overwritten
        // with (v38 & ~v164) ^ v125.
        state.v131 = state.v157 ^ state.v38;
        state.v144 = state.v131 & ~state.v54;
        state.v111 = state.v131 ^ state.v111;
        state.v27 = state.v125 ^ state.v38;
        state.v27 = state.v27 & ~state.v54;
        state.v3 = state.v38 & state.v164;
        state.v3 = state.v43 ^ state.v3;
        state.v88 = state.v88 | state.v38;
        state.v88 = state.v17 ^ state.v88;
        state.v143 = state.v38 | state.v143;
        state.v143 = state.v104 ^ state.v143;
        state.v143 = state.v132 | state.v143;
        state.v104 = state.v57 ^ state.v38;
        state.v100 = state.v104 ^ state.v100;
        state.v104 = state.v38 & ~state.v164;
        state.v104 = state.v157 ^ state.v104;
        // v90 becomes v96 ^ (v90 | v38), using v96's entry value. That entry value is read once
        // more when v96 is rewritten as v38 & ~v96.
        state.v90 = state.v90 | state.v38;
        state.v90 = state.v96 ^ state.v90;
        state.v17 = state.v68 | state.v38;
        state.v17 = state.v132 | state.v17;
        state.v138 = state.v38 & state.v43;
        state.v166 = state.v138 & ~state.v54;
        state.v142 = state.v38 & state.v30;
        state.v142 = state.v30 ^ state.v142;
        state.v144 = state.v142 ^ state.v144;
        state.v142 = state.v38 & ~state.v91;
        state.v142 = state.v43 ^ state.v142;
        state.v19 = state.v142 ^ state.v19;
        // v76 is used here with its entry value, ORed in or masked out as & ~v76 across this
        // block. It is updated only once v173 is built in the v117 block.
        state.v19 = state.v76 | state.v19;
        state.v146 = state.v38 & state.v146;
        state.v146 = state.v126 ^ state.v146;
        state.v142 = state.v133 & ~state.v38;
        state.v142 = state.v92 ^ state.v142;
        state.v142 = state.v142 & ~state.v132;
        state.v142 = state.v113 ^ state.v142;
        state.v142 = state.v56 & ~state.v142;
        state.v142 = state.v100 ^ state.v142;
        // v112 takes in v142. Afterwards it is combined by AND, AND-NOT or OR into the v73, v56,
        // v182, v173 and v115-section steps.
        state.v112 = state.v142 ^ state.v112;
        state.v142 = state.v38 & state.v30;
        state.v142 = state.v142 & ~state.v54;
        state.v100 = state.v38 & ~state.v30;
        state.v100 = state.v43 ^ state.v100;
        state.v100 = state.v100 & ~state.v54;
        state.v100 = state.v104 ^ state.v100;
        state.v100 = state.v100 & ~state.v76;
        state.v100 = state.v3 ^ state.v100;
        // ORing with v46 (its entry value) forces bits to 1 wherever v46 is set. v27 and v91 also
        // OR v46 in, and v57 masks it out.
        state.v100 = state.v46 | state.v100;
        state.v3 = state.v38 & state.v126;
        state.v17 = state.v3 ^ state.v17;
        state.v17 = state.v56 & state.v17;
        state.v3 = state.v38 & ~state.v164;
        state.v3 = state.v139 ^ state.v3;
        state.v104 = state.v54 | state.v3;
        state.v142 = state.v3 ^ state.v142;
        state.v150 = state.v150 | state.v38;
        state.v150 = state.v87 ^ state.v150;
        state.v150 = state.v150 & ~state.v132;
        state.v150 = state.v88 ^ state.v150;
        state.v88 = state.v38 & state.v164;
        state.v88 = state.v139 ^ state.v88;
        state.v27 = state.v88 ^ state.v27;
        state.v27 = state.v76 | state.v27;
        state.v27 = state.v144 ^ state.v27;
        state.v27 = state.v27 | state.v46;
        state.v144 = state.v38 & state.v157;
        state.v144 = state.v139 ^ state.v144;
        state.v65 = state.v38 & state.v65;
        state.v65 = state.v70 ^ state.v65;
        state.v143 = state.v65 ^ state.v143;
        state.v65 = state.v38 & ~state.v139;
        state.v65 = state.v157 ^ state.v65;
        state.v148 = state.v65 ^ state.v148;
        state.v166 = state.v65 ^ state.v166;
        state.v166 = state.v166 & ~state.v76;
        state.v57 = state.v57 | state.v38;
        state.v57 = state.v70 ^ state.v57;
        state.v57 = state.v132 | state.v57;
        state.v57 = state.v90 ^ state.v57;
        state.v57 = state.v56 & state.v57;
        state.v57 = state.v143 ^ state.v57;
        // v51 takes in v57, and v57 is then reused for (v38 & v30) ^ v91, with v91 still at its
        // entry value.
        state.v51 = state.v57 ^ state.v51;
        state.v57 = state.v38 & state.v30;
        state.v57 = state.v91 ^ state.v57;
        state.v91 = state.v54 & ~state.v57;
        state.v91 = state.v65 ^ state.v91;
        state.v91 = state.v91 & ~state.v76;
        state.v91 = state.v142 ^ state.v91;
        state.v91 = state.v46 | state.v91;
        state.v57 = state.v54 | state.v57;
        state.v57 = state.v138 ^ state.v57;
        state.v57 = state.v76 | state.v57;
        state.v57 = state.v148 ^ state.v57;
        state.v57 = state.v57 & ~state.v46;
        state.v148 = state.v38 & ~state.v66;
        state.v148 = state.v54 | state.v148;
        state.v148 = state.v144 ^ state.v148;
        // v19 picks up v148, v100 then picks up v19, and the result is folded into v9. The
        // following steps build a set of words from v9 and v134.
        state.v19 = state.v148 ^ state.v19;
        state.v100 = state.v19 ^ state.v100;
        state.v9 = state.v100 ^ state.v9;
        // v100 is v9 ^ v134 and keeps that value until the v115 section reads it for the last
        // time.
        state.v100 = state.v9 ^ state.v134;
        // For v9 = 1 and v134 = 0: v100 = 1, v148 = v138 = 0, and v142 = v9 ^ (v134 & v9), which
        // reduces to v9 & ~v134, is 1.
        state.v19 = state.v100 & ~state.v63;
        // v148 and v138 both hold v134 & ~v9 from here. Nothing changes either of them before the
        // v115 section reads them.
        state.v148 = state.v134 & ~state.v9;
        state.v144 = state.v148 & state.v63;
        state.v138 = state.v134 & ~state.v9;
        state.v142 = state.v134 & state.v9;
        state.v142 = state.v9 ^ state.v142;
        state.v19 = state.v142 ^ state.v19;
        // The result is 1 only where v89 is 1 and the word built from v9, v134 and v63 is 0.
        state.v19 = state.v89 & ~state.v19;
        state.v133 = state.v38 & ~state.v133;
        state.v133 = state.v126 ^ state.v133;
        state.v133 = state.v132 | state.v133;
        state.v133 = state.v146 ^ state.v133;
        state.v133 = state.v56 & ~state.v133;
        state.v133 = state.v150 ^ state.v133;
        // v55 folds in v133 and becomes the mask for the block that builds v140, v58, v187, v184
        // and v183 from the v31, v63 and v39 words made at the top.
        state.v55 = state.v133 ^ state.v55;
        // v140 is still (v39 & v31) ^ (v31 & v63) from the top block. It is combined with v55 and
        // v153 and then masked as v47 & ~v140, which keeps v47 where v140 is 0.
        state.v140 = state.v140 & state.v55;
        state.v140 = state.v153 ^ state.v140;
        state.v140 = state.v47 & ~state.v140;
        state.v179 = state.v55 | state.v179;
        state.v179 = state.v153 ^ state.v179;
        state.v85 = state.v179 ^ state.v85;
        state.v58 = state.v58 & ~state.v55;
        state.v58 = state.v147 ^ state.v58;
        state.v58 = state.v47 & state.v58;
        state.v179 = state.v180 & state.v55;
        state.v179 = state.v160 ^ state.v179;
        state.v140 = state.v179 ^ state.v140;
        state.v140 = state.v89 & ~state.v140;
        state.v140 = state.v85 ^ state.v140;
        // v86 takes in v140. From here on it is used as a mask, in the form v86 & x or v86 & ~x,
        // in the v24 section.
        state.v86 = state.v140 ^ state.v86;
        state.v140 = state.v55 & state.v147;
        state.v140 = state.v63 ^ state.v140;
        // v8 is read only here, XORed with v55 & ~v187. The result is masked by v47 and then
        // combined with v180.
        state.v187 = state.v55 & ~state.v187;
        state.v187 = state.v8 ^ state.v187;
        state.v187 = state.v47 & ~state.v187;
        state.v184 = state.v184 & state.v55;
        state.v184 = state.v182 ^ state.v184;
        state.v184 = state.v47 & ~state.v184;
        state.v184 = state.v140 ^ state.v184;
        state.v140 = state.v183 & state.v55;
        state.v140 = state.v185 ^ state.v140;
        state.v140 = state.v47 & state.v140;
        state.v185 = state.v55 | state.v63;
        state.v185 = state.v95 ^ state.v185;
        state.v182 = state.v55 & ~state.v95;
        state.v182 = state.v155 ^ state.v182;
        state.v182 = state.v47 & state.v182;
        state.v182 = state.v185 ^ state.v182;
        state.v186 = state.v186 & ~state.v55;
        state.v186 = state.v147 ^ state.v186;
        state.v180 = state.v55 & ~state.v180;
        state.v180 = state.v63 ^ state.v180;
        state.v187 = state.v180 ^ state.v187;
        state.v187 = state.v89 & ~state.v187;
        state.v187 = state.v182 ^ state.v187;
        // v187 takes in v56 at its entry value. v56 is reassigned later from v163 and v161, so
        // this read must stay above that.
        state.v187 = state.v187 ^ state.v56;
        state.v178 = state.v55 & ~state.v178;
        state.v178 = state.v95 ^ state.v178;
        state.v58 = state.v178 ^ state.v58;
        state.v18 = state.v18 & state.v55;
        state.v18 = state.v48 ^ state.v18;
        state.v140 = state.v18 ^ state.v140;
        state.v140 = state.v89 & ~state.v140;
        state.v140 = state.v184 ^ state.v140;
        state.v10 = state.v140 ^ state.v10;
        state.v183 = state.v183 & state.v55;
        state.v183 = state.v181 ^ state.v183;
        state.v183 = state.v47 & ~state.v183;
        state.v183 = state.v186 ^ state.v183;
        state.v183 = state.v89 & state.v183;
        state.v183 = state.v58 ^ state.v183;
        // v124 changes here. The OR and AND-NOT uses of v124 in the v42 block used its entry
        // value, while the v74, v148, v64, v68 and v174 steps at the end read this new one.
        state.v124 = state.v183 ^ state.v124;
        state.v96 = state.v38 & ~state.v96;
        state.v96 = state.v68 ^ state.v96;
        state.v96 = state.v96 & ~state.v132;
        state.v68 = state.v38 & ~state.v30;
        state.v68 = state.v139 ^ state.v68;
        state.v68 = state.v68 & state.v54;
        state.v68 = state.v131 ^ state.v68;
        state.v131 = state.v38 & ~state.v164;
        state.v131 = state.v125 ^ state.v131;
        state.v104 = state.v131 ^ state.v104;
        state.v166 = state.v104 ^ state.v166;
        state.v57 = state.v166 ^ state.v57;
        // v129 changes here. The clearing of v0 at the start used its entry value; the v117 block,
        // where v129 gates v158, v72, v168, v74, v93, v119, v173 and v171, uses this one.
        state.v129 = state.v57 ^ state.v129;
        state.v125 = state.v38 & state.v125;
        state.v125 = state.v30 ^ state.v125;
        state.v125 = state.v54 | state.v125;
        state.v125 = state.v3 ^ state.v125;
        state.v125 = state.v125 & ~state.v76;
        state.v125 = state.v68 ^ state.v125;
        state.v91 = state.v125 ^ state.v91;
        // v121 takes in v91, and then v91 and v125 are rewritten from v121, v33 and v154.
        state.v121 = state.v91 ^ state.v121;
        state.v91 = state.v121 | state.v33;
        state.v125 = state.v154 & ~state.v121;
        state.v66 = state.v38 & ~state.v66;
        state.v66 = state.v127 ^ state.v66;
        state.v128 = state.v66 ^ state.v128;
        state.v128 = state.v76 | state.v128;
        state.v128 = state.v111 ^ state.v128;
        state.v27 = state.v128 ^ state.v27;
        // v61 folds in v27 and is the pivot of the next block, which builds words from v61 with v7
        // and v37, and with v31 and v15.
        state.v61 = state.v27 ^ state.v61;
        // Six words start equal here: v27 and v57 are v61 & ~v7, and v128, v66, v48 and v185 are
        // v61 & v7. Four of them then take a different XOR term. Example: v61 = 1 and v7 = 1 give
        // v27 = 0 and v128 = 1, which becomes 1 ^ v37.
        state.v27 = state.v61 & ~state.v7;
        state.v128 = state.v61 & state.v7;
        state.v128 = state.v37 ^ state.v128;
        // v137 still holds v7 & v37 here and in every read down to the step that rewrites it from
        // v38 and v30. Those reads must stay above that rewrite.
        state.v111 = state.v61 & state.v137;
        state.v66 = state.v61 & state.v7;
        state.v66 = state.v141 ^ state.v66;
        state.v127 = state.v31 & ~state.v61;
        state.v68 = state.v61 & ~state.v15;
        state.v3 = state.v61 & state.v78;
        state.v3 = state.v137 ^ state.v3;
        state.v57 = state.v61 & ~state.v7;
        state.v57 = state.v137 ^ state.v57;
        state.v166 = state.v61 & ~state.v37;
        state.v166 = state.v141 ^ state.v166;
        state.v104 = state.v52 ^ state.v61;
        // v131 = v61 | v31, v139 = (v61 | v31) & ~v31 = v61 & ~v31, v186 = v61 & v31 and v181 =
        // v31 & ~v186 = v31 & ~v61; v183, v58, v140 and v184 then add v15. Example: v61 = 1 and
        // v31 = 0 give 1, 1, 0 and 0.
        state.v131 = state.v61 | state.v31;
        state.v139 = state.v131 & ~state.v31;
        state.v183 = state.v15 | state.v131;
        state.v58 = state.v131 & ~state.v15;
        state.v186 = state.v61 & state.v31;
        state.v181 = state.v31 & ~state.v186;
        state.v140 = state.v181 & ~state.v15;
        state.v184 = state.v15 | state.v181;
        state.v18 = state.v141 ^ state.v61;
        state.v48 = state.v61 & state.v7;
        state.v178 = state.v61 ^ state.v31;
        state.v95 = state.v61 & ~state.v137;
        state.v95 = state.v7 ^ state.v95;
        state.v52 = state.v61 & ~state.v52;
        state.v52 = state.v37 ^ state.v52;
        state.v182 = state.v61 & state.v78;
        state.v182 = state.v7 ^ state.v182;
        // v180 ends as v61 & ~v31 & ~v15, the bits set in v61 alone among the three.
        state.v180 = state.v61 & ~state.v31;
        state.v180 = state.v180 & ~state.v15;
        state.v147 = state.v61 & state.v165;
        state.v147 = state.v137 ^ state.v147;
        state.v185 = state.v61 & state.v7;
        state.v185 = state.v137 ^ state.v185;
        // v137 is reused for (v38 & ~v30) ^ v113, which flows through v96 and v17 into v29.
        state.v137 = state.v38 & ~state.v30;
        state.v137 = state.v113 ^ state.v137;
        state.v96 = state.v137 ^ state.v96;
        state.v17 = state.v96 ^ state.v17;
        // v29 folds in v17 and is the mask, in AND, AND-NOT and OR forms, for the block that
        // follows.
        state.v29 = state.v17 ^ state.v29;
        // v128 here is (v61 & v7) ^ v37, so v17 becomes v128 ^ (v29 & ~v7).
        state.v17 = state.v29 & ~state.v7;
        state.v17 = state.v128 ^ state.v17;
        state.v182 = state.v182 & ~state.v29;
        state.v182 = state.v18 ^ state.v182;
        state.v18 = state.v111 & ~state.v29;
        state.v18 = state.v37 ^ state.v18;
        // Masking by ~v53 clears bits where v53 is set. v53 (its entry value) gates v18, v141,
        // v66, v78 and v52 this way and is ORed into v166 and v27.
        state.v18 = state.v18 & ~state.v53;
        state.v147 = state.v147 & ~state.v29;
        state.v147 = state.v48 ^ state.v147;
        state.v141 = state.v141 | state.v29;
        state.v141 = state.v66 ^ state.v141;
        state.v141 = state.v141 & ~state.v53;
        state.v66 = state.v185 & ~state.v29;
        state.v66 = state.v78 ^ state.v66;
        state.v66 = state.v66 & ~state.v53;
        state.v78 = state.v165 & ~state.v29;
        state.v78 = state.v185 ^ state.v78;
        state.v78 = state.v78 & ~state.v53;
        state.v78 = state.v147 ^ state.v78;
        // v45 & ~x keeps v45 where x is 0. v45 plays this role for v78, v66 and v141 in this
        // block.
        state.v78 = state.v45 & ~state.v78;
        state.v147 = state.v29 & ~state.v7;
        state.v147 = state.v165 ^ state.v147;
        state.v165 = state.v3 & ~state.v29;
        state.v165 = state.v52 ^ state.v165;
        state.v66 = state.v165 ^ state.v66;
        state.v66 = state.v45 & ~state.v66;
        state.v165 = state.v21 & ~state.v29;
        state.v52 = state.v29 | state.v104;
        state.v52 = state.v52 & ~state.v53;
        state.v166 = state.v166 | state.v29;
        state.v166 = state.v57 ^ state.v166;
        state.v166 = state.v53 | state.v166;
        state.v166 = state.v17 ^ state.v166;
        state.v78 = state.v166 ^ state.v78;
        state.v2 = state.v78 ^ state.v2;
        state.v78 = state.v29 & state.v27;
        state.v78 = state.v78 & ~state.v53;
        state.v78 = state.v147 ^ state.v78;
        state.v78 = state.v45 & ~state.v78;
        state.v147 = state.v95 & ~state.v29;
        state.v147 = state.v128 ^ state.v147;
        state.v52 = state.v147 ^ state.v52;
        state.v66 = state.v52 ^ state.v66;
        // v159 takes in v66. It later combines with v32 and with v76 in the v24 section.
        state.v159 = state.v66 ^ state.v159;
        state.v111 = state.v29 & ~state.v111;
        state.v111 = state.v95 ^ state.v111;
        state.v18 = state.v111 ^ state.v18;
        state.v104 = state.v29 & ~state.v104;
        state.v104 = state.v128 ^ state.v104;
        state.v141 = state.v104 ^ state.v141;
        state.v141 = state.v45 & ~state.v141;
        state.v141 = state.v18 ^ state.v141;
        // v4 takes in v141. It later pairs with v50 and with v26 to build the words the final
        // block uses.
        state.v4 = state.v141 ^ state.v4;
        state.v27 = state.v29 & state.v27;
        state.v27 = state.v3 ^ state.v27;
        state.v27 = state.v53 | state.v27;
        state.v27 = state.v182 ^ state.v27;
        state.v78 = state.v27 ^ state.v78;
        state.v22 = state.v78 ^ state.v22;
        // From v187 and v22: v78 = v187 | v22, v27 = v187 ^ v22, v182 = v187 & ~v22, v3 = v182 |
        // v22 (equal to v78), v141 = v22 & ~v187, v18 = v22 & ~v141 (equal to v22 & v187) and v104
        // = v22 & v187. For v187 = 1 and v22 = 1: 1, 0, 0, 1, 0, 1, 1.
        state.v78 = state.v187 | state.v22;
        state.v27 = state.v187 ^ state.v22;
        state.v182 = state.v187 & ~state.v22;
        state.v3 = state.v182 | state.v22;
        state.v141 = state.v22 & ~state.v187;
        state.v18 = state.v22 & ~state.v141;
        state.v104 = state.v22 & state.v187;
        // v0 is still v0 & ~v129 from the start. It is folded into v71, which seeds the chain that
        // updates v114, then v102, then v44.
        state.v71 = state.v0 ^ state.v71;
        state.v114 = state.v71 ^ state.v114;
        state.v114 = state.v117 & ~state.v114;
        state.v114 = state.v94 ^ state.v114;
        state.v102 = state.v114 ^ state.v102;
        // v44 is the pivot of the next block, paired mostly with v132, v122 and v56. It keeps this
        // value until it is XORed into v93 and read once more, and only then is reused for v134 &
        // v100.
        state.v44 = state.v102 ^ state.v44;
        // After the next two steps, v114 and v102 are equal, both (v44 & ~v132) & ~v122. v102 then
        // has v94 XORed in.
        state.v102 = state.v44 & ~state.v132;
        state.v114 = state.v102 & ~state.v122;
        state.v102 = state.v102 & ~state.v122;
        state.v94 = state.v132 | state.v44;
        // v94 is v132 | v44, so (v122 | v94) ^ v94 reduces to v122 & ~v94: v71 is 1 only where
        // v122 is set and both v132 and v44 are clear.
        state.v71 = state.v122 | state.v94;
        state.v71 = state.v94 ^ state.v71;
        state.v82 = state.v71 ^ state.v82;
        state.v82 = state.v36 | state.v82;
        // (v132 | v44) & ~v132 is v44 & ~v132. ORing in v122 gives the v71 that is later XORed
        // with v66.
        state.v71 = state.v94 & ~state.v132;
        state.v71 = state.v122 | state.v71;
        state.v102 = state.v94 ^ state.v102;
        state.v102 = state.v56 & ~state.v102;
        state.v102 = state.v132 ^ state.v102;
        state.v162 = state.v102 ^ state.v162;
        state.v162 = state.v108 | state.v162;
        state.v102 = state.v132 & ~state.v44;
        state.v99 = state.v102 ^ state.v99;
        state.v99 = state.v56 & state.v99;
        state.v82 = state.v99 ^ state.v82;
        state.v82 = state.v82 & ~state.v108;
        state.v99 = state.v102 & ~state.v122;
        state.v99 = state.v99 & ~state.v56;
        state.v99 = state.v36 | state.v99;
        state.v102 = state.v102 & ~state.v122;
        state.v102 = state.v94 ^ state.v102;
        state.v101 = state.v102 ^ state.v101;
        state.v101 = state.v36 | state.v101;
        // v102 is now v44 ^ v132, and v0 becomes v94 ^ (v122 | v102). v0 is read by v128 next, and
        // by v71 after v56 is ORed into v71.
        state.v102 = state.v44 ^ state.v132;
        state.v0 = state.v122 | state.v102;
        state.v0 = state.v94 ^ state.v0;
        state.v128 = state.v56 & ~state.v0;
        state.v114 = state.v102 ^ state.v114;
        state.v114 = state.v56 | state.v114;
        // v111 = v44 & v132 is the AND of the pair. The v72, v95, v66, v163 and v52 steps below
        // are built from it.
        state.v111 = state.v44 & state.v132;
        state.v72 = state.v111 ^ state.v72;
        state.v72 = state.v36 | state.v72;
        state.v95 = state.v111 & ~state.v122;
        state.v95 = state.v94 ^ state.v95;
        state.v95 = state.v36 | state.v95;
        state.v66 = state.v122 | state.v111;
        state.v66 = state.v111 ^ state.v66;
        state.v163 = state.v66 ^ state.v163;
        state.v163 = state.v36 | state.v163;
        state.v66 = state.v111 & state.v56;
        state.v52 = state.v122 | state.v111;
        state.v52 = state.v102 ^ state.v52;
        state.v66 = state.v52 ^ state.v66;
        state.v99 = state.v66 ^ state.v99;
        state.v66 = state.v132 & ~state.v111;
        state.v52 = state.v122 | state.v66;
        state.v52 = state.v56 & ~state.v52;
        state.v147 = state.v122 | state.v66;
        state.v147 = state.v94 ^ state.v147;
        state.v52 = state.v147 ^ state.v52;
        state.v95 = state.v52 ^ state.v95;
        state.v95 = state.v95 & ~state.v108;
        state.v71 = state.v66 ^ state.v71;
        state.v156 = state.v71 ^ state.v156;
        state.v72 = state.v156 ^ state.v72;
        state.v162 = state.v72 ^ state.v162;
        // v23 folds in v162 and is the pivot of the next block, combined with v61, v31 and the
        // v131, v186 and v178 words from the v61 block.
        state.v23 = state.v162 ^ state.v23;
        // v139 is still v61 & ~v31 here.
        state.v162 = state.v139 ^ state.v23;
        state.v72 = state.v15 | state.v162;
        state.v156 = state.v162 & state.v15;
        state.v156 = state.v162 ^ state.v156;
        state.v156 = state.v7 & ~state.v156;
        // v162 = v131 ^ (v23 & ~v186), with v131 = v61 | v31 and v186 = v61 & v31.
        state.v162 = state.v23 & ~state.v186;
        state.v162 = state.v131 ^ state.v162;
        state.v68 = state.v162 ^ state.v68;
        state.v68 = state.v7 & ~state.v68;
        state.v66 = state.v23 & state.v178;
        state.v66 = state.v131 ^ state.v66;
        state.v66 = state.v15 | state.v66;
        state.v52 = state.v23 & ~state.v131;
        state.v52 = state.v127 ^ state.v52;
        state.v72 = state.v52 ^ state.v72;
        state.v72 = state.v7 & ~state.v72;
        state.v52 = state.v23 & state.v61;
        state.v66 = state.v52 ^ state.v66;
        state.v72 = state.v66 ^ state.v72;
        // v39, unchanged since the top of the method, gates v72, v68, v140 and v183 in this block.
        state.v72 = state.v39 & state.v72;
        state.v66 = state.v23 & ~state.v186;
        state.v66 = state.v127 ^ state.v66;
        state.v180 = state.v66 ^ state.v180;
        state.v68 = state.v180 ^ state.v68;
        state.v68 = state.v39 & state.v68;
        state.v180 = state.v23 & state.v61;
        state.v180 = state.v31 ^ state.v180;
        state.v140 = state.v180 ^ state.v140;
        state.v140 = state.v7 & state.v140;
        state.v180 = state.v23 & ~state.v131;
        state.v180 = state.v139 ^ state.v180;
        state.v140 = state.v180 ^ state.v140;
        state.v140 = state.v39 & ~state.v140;
        state.v178 = state.v23 & ~state.v178;
        state.v178 = state.v186 ^ state.v178;
        state.v58 = state.v178 ^ state.v58;
        state.v178 = state.v23 & state.v131;
        state.v178 = state.v181 ^ state.v178;
        state.v184 = state.v178 ^ state.v184;
        state.v184 = state.v7 & state.v184;
        // v83 uses its stored v15 | v31 here. v178 is (v23 & v131) ^ v181 at this point, and the
        // sum flows into v81 and then v140.
        state.v83 = state.v178 ^ state.v83;
        state.v81 = state.v83 ^ state.v81;
        state.v140 = state.v81 ^ state.v140;
        // v122 has not been rewritten yet, so this is its entry value. The rewrite comes only
        // after v93 is finished.
        state.v140 = state.v140 ^ state.v122;
        state.v81 = state.v23 & state.v61;
        state.v81 = state.v61 ^ state.v81;
        state.v81 = state.v81 & state.v15;
        state.v81 = state.v7 & ~state.v81;
        state.v81 = state.v58 ^ state.v81;
        state.v58 = state.v23 & ~state.v131;
        state.v58 = state.v131 ^ state.v58;
        state.v183 = state.v58 ^ state.v183;
        state.v183 = state.v7 & state.v183;
        state.v183 = state.v39 & ~state.v183;
        state.v183 = state.v81 ^ state.v183;
        // v32 takes in v183. The v76 and v24 sections read this new value.
        state.v32 = state.v183 ^ state.v32;
        // v183, v81 and v58 all become v32 & ~v159, v131 = v32 ^ (v159 | v32) reduces to v159 &
        // ~v32, and v83 = v159 | v32. Example: v32 = 1 and v159 = 0 give 1, 1, 1, 0 and 1.
        state.v183 = state.v32 & ~state.v159;
        state.v81 = state.v32 & ~state.v159;
        state.v58 = state.v32 & ~state.v159;
        state.v131 = state.v159 | state.v32;
        state.v131 = state.v32 ^ state.v131;
        state.v83 = state.v159 | state.v32;
        state.v178 = state.v23 & ~state.v61;
        state.v178 = state.v139 ^ state.v178;
        // v139 was read as v61 & ~v31 for the last time in the step above, and is overwritten
        // here.
        state.v139 = state.v178 ^ state.v15;
        state.v184 = state.v139 ^ state.v184;
        state.v68 = state.v184 ^ state.v68;
        state.v50 = state.v68 ^ state.v50;
        // From v50 and v4: v68 = v4 | v50, v184 = v50 & v4, v139 = v50 ^ v4, v181 = v4 & ~v50,
        // v186 = v4 & ~v181 (equal to v184), v180 = v50 & ~v4 and v66 = v4 | v180 (equal to v68).
        // For v50 = 0 and v4 = 1: 1, 0, 1, 1, 0, 0, 1.
        state.v68 = state.v4 | state.v50;
        state.v184 = state.v50 & state.v4;
        state.v139 = state.v50 ^ state.v4;
        state.v181 = state.v4 & ~state.v50;
        state.v186 = state.v4 & ~state.v181;
        state.v180 = state.v50 & ~state.v4;
        state.v66 = state.v4 | state.v180;
        // v178 here is (v23 & ~v61) ^ (v61 & ~v31). It is ORed with v15 and XORed with v162, which
        // still holds v131 ^ (v23 & ~v186).
        state.v178 = state.v15 | state.v178;
        state.v178 = state.v162 ^ state.v178;
        state.v156 = state.v178 ^ state.v156;
        state.v72 = state.v156 ^ state.v72;
        // v54 takes in v72. Its earlier uses as a mask in the v38 block saw the entry value.
        state.v54 = state.v72 ^ state.v54;
        state.v71 = state.v56 | state.v71;
        state.v71 = state.v0 ^ state.v71;
        state.v71 = state.v71 & ~state.v36;
        state.v111 = state.v56 | state.v111;
        state.v163 = state.v111 ^ state.v163;
        state.v163 = state.v108 | state.v163;
        state.v163 = state.v99 ^ state.v163;
        // v117 folds in v163. The v19 and v114 steps near the top saw its entry value; everything
        // from here on uses the new one.
        state.v117 = state.v163 ^ state.v117;
        // Over this block, v163 = v117 & ~v134, v158 = v134 & ~v117, v130 = v134 | v117, v57 =
        // v134 & v117 and v176 = v134 ^ v117 are assigned in turn as the pair words of v117 and
        // v134. For v117 = 1 and v134 = 0 they are 1, 0, 1, 0 and 1.
        state.v163 = state.v117 & ~state.v134;
        state.v99 = state.v163 & ~state.v11;
        state.v99 = state.v117 ^ state.v99;
        state.v111 = state.v161 | state.v99;
        state.v111 = state.v117 ^ state.v111;
        state.v111 = state.v41 | state.v111;
        // v56 and v0 both become v163 & ~v161. v56's entry value was last read, while building
        // v111, just above.
        state.v56 = state.v163 & ~state.v161;
        state.v0 = state.v163 & ~state.v161;
        state.v158 = state.v117 & ~state.v158;
        state.v158 = state.v1 ^ state.v158;
        state.v1 = state.v129 & state.v158;
        state.v72 = state.v117 | state.v67;
        state.v72 = state.v72 & ~state.v129;
        state.v72 = state.v158 ^ state.v72;
        state.v158 = state.v134 & ~state.v117;
        state.v156 = state.v158 & ~state.v11;
        state.v178 = state.v156 & ~state.v161;
        state.v156 = state.v161 | state.v156;
        state.v130 = state.v117 | state.v130;
        state.v130 = state.v64 ^ state.v130;
        state.v1 = state.v130 ^ state.v1;
        state.v130 = state.v134 | state.v117;
        state.v162 = state.v11 | state.v130;
        state.v127 = state.v161 | state.v130;
        state.v127 = state.v130 ^ state.v127;
        // v52, v147 and v17 are each set to v130 & ~v11 and then take different terms.
        state.v52 = state.v130 & ~state.v11;
        state.v52 = state.v134 ^ state.v52;
        state.v0 = state.v52 ^ state.v0;
        state.v0 = state.v41 | state.v0;
        state.v52 = state.v130 & ~state.v11;
        state.v147 = state.v130 & ~state.v11;
        state.v94 = state.v130 & ~state.v117;
        state.v166 = state.v11 | state.v94;
        state.v166 = state.v163 ^ state.v166;
        state.v17 = state.v130 & ~state.v11;
        state.v17 = state.v161 | state.v17;
        // v168 = v129 & ~(v117 & v168), using v168's entry value and the already updated v129.
        state.v168 = state.v117 & state.v168;
        state.v168 = state.v129 & ~state.v168;
        state.v57 = state.v134 & state.v117;
        state.v185 = state.v57 & ~state.v11;
        state.v185 = state.v117 ^ state.v185;
        state.v48 = state.v161 | state.v185;
        state.v185 = state.v185 & state.v161;
        state.v185 = state.v117 ^ state.v185;
        state.v185 = state.v41 | state.v185;
        state.v96 = state.v117 & ~state.v57;
        state.v137 = state.v11 | state.v96;
        state.v137 = state.v130 ^ state.v137;
        state.v156 = state.v137 ^ state.v156;
        state.v111 = state.v156 ^ state.v111;
        state.v147 = state.v96 ^ state.v147;
        state.v73 = state.v147 ^ state.v73;
        state.v73 = state.v73 & ~state.v41;
        state.v73 = state.v127 ^ state.v73;
        state.v73 = state.v112 & ~state.v73;
        state.v178 = state.v57 ^ state.v178;
        state.v127 = state.v57 & ~state.v11;
        state.v127 = state.v158 ^ state.v127;
        state.v158 = state.v11 | state.v117;
        state.v158 = state.v130 ^ state.v158;
        state.v158 = state.v161 & ~state.v158;
        state.v158 = state.v117 ^ state.v158;
        state.v158 = state.v158 & ~state.v41;
        // v6 keeps its entry bits only where v117 is clear. It is folded into v119 before being
        // reused for v76 & v32.
        state.v6 = state.v6 & ~state.v117;
        state.v74 = state.v117 & state.v74;
        state.v74 = state.v98 ^ state.v74;
        state.v74 = state.v129 & state.v74;
        state.v74 = state.v176 ^ state.v74;
        state.v74 = state.v161 | state.v74;
        state.v74 = state.v1 ^ state.v74;
        // v42 is updated only after all its uses as a mask in the v42 block. The next steps read
        // it with v186 and v180, which are now v4 & v50 and v50 & ~v4.
        state.v42 = state.v74 ^ state.v42;
        state.v74 = state.v42 & ~state.v186;
        state.v74 = state.v50 ^ state.v74;
        state.v74 = state.v124 | state.v74;
        state.v1 = state.v42 & ~state.v180;
        state.v176 = state.v134 ^ state.v117;
        state.v98 = state.v176 & ~state.v11;
        state.v98 = state.v57 ^ state.v98;
        state.v48 = state.v98 ^ state.v48;
        state.v185 = state.v48 ^ state.v185;
        state.v162 = state.v176 ^ state.v162;
        state.v17 = state.v162 ^ state.v17;
        state.v0 = state.v17 ^ state.v0;
        state.v73 = state.v0 ^ state.v73;
        // v14 folds in v73 and combines with the v187 and v22 words. For example, v73 = (v14 &
        // v187) ^ v187 = v187 & ~v14, so v14 = 1 and v187 = 1 give v73 = 0.
        state.v14 = state.v73 ^ state.v14;
        state.v73 = state.v14 & state.v187;
        state.v73 = state.v187 ^ state.v73;
        // v78 is still v187 | v22 here.
        state.v0 = state.v78 ^ state.v14;
        state.v17 = state.v14 & state.v187;
        state.v17 = state.v22 ^ state.v17;
        state.v162 = state.v14 & state.v141;
        state.v48 = state.v14 & ~state.v187;
        state.v48 = state.v187 ^ state.v48;
        state.v98 = state.v14 & state.v22;
        state.v98 = state.v141 ^ state.v98;
        state.v57 = state.v14 & state.v182;
        state.v57 = state.v3 ^ state.v57;
        // v3 still equals v187 | v22, so this gives (v14 & (v187 | v22)) ^ (v22 & v187).
        state.v3 = state.v14 & state.v3;
        state.v3 = state.v104 ^ state.v3;
        state.v130 = state.v14 & ~state.v27;
        state.v130 = state.v141 ^ state.v130;
        state.v147 = state.v14 & ~state.v187;
        state.v147 = state.v22 ^ state.v147;
        state.v96 = state.v14 & ~state.v187;
        state.v96 = state.v182 ^ state.v96;
        state.v156 = state.v14 & state.v27;
        state.v156 = state.v27 ^ state.v156;
        state.v137 = state.v14 & ~state.v78;
        state.v137 = state.v104 ^ state.v137;
        state.v104 = state.v14 & state.v187;
        state.v104 = state.v182 ^ state.v104;
        // v182 is reused for (v176 & ~v11) ^ v163. This and the next steps combine the v117 and
        // v134 pair words, gated by v41 and v112, into v105 and v36.
        state.v182 = state.v176 & ~state.v11;
        state.v182 = state.v163 ^ state.v182;
        state.v56 = state.v182 ^ state.v56;
        state.v56 = state.v56 & ~state.v41;
        state.v56 = state.v112 & ~state.v56;
        state.v182 = state.v161 | state.v176;
        state.v182 = state.v99 ^ state.v182;
        state.v182 = state.v182 & ~state.v41;
        state.v182 = state.v178 ^ state.v182;
        state.v182 = state.v112 & state.v182;
        state.v182 = state.v111 ^ state.v182;
        state.v105 = state.v182 ^ state.v105;
        state.v52 = state.v176 ^ state.v52;
        state.v52 = state.v161 | state.v52;
        state.v52 = state.v166 ^ state.v52;
        state.v158 = state.v52 ^ state.v158;
        state.v56 = state.v158 ^ state.v56;
        state.v36 = state.v56 ^ state.v36;

        // v172, v93, v119, v173, v174 and v171 each start from their entry value combined with
        // v117. Directly or through one another, they are gated by v129 and end in v38, v24 or
        // v93.
        state.v172 = state.v172 & ~state.v117;
        state.v93 = state.v117 & state.v93;
        state.v93 = state.v129 & state.v93;
        state.v119 = state.v117 & ~state.v119;
        state.v119 = state.v177 ^ state.v119;
        state.v119 = state.v129 & state.v119;
        state.v119 = state.v6 ^ state.v119;
        state.v119 = state.v161 | state.v119;
        state.v173 = state.v117 & state.v173;
        state.v173 = state.v97 ^ state.v173;
        state.v173 = state.v129 & state.v173;
        state.v173 = state.v172 ^ state.v173;
        state.v173 = state.v161 | state.v173;
        state.v173 = state.v72 ^ state.v173;
        // v38 changes here, after all the reads in the large v38 block.
        state.v38 = state.v173 ^ state.v38;
        state.v173 = state.v161 | state.v117;
        state.v173 = state.v127 ^ state.v173;
        state.v173 = state.v41 | state.v173;
        state.v174 = state.v117 & ~state.v174;
        state.v174 = state.v60 ^ state.v174;
        state.v60 = state.v11 | state.v117;
        state.v60 = state.v161 | state.v60;
        state.v60 = state.v94 ^ state.v60;
        state.v173 = state.v60 ^ state.v173;
        state.v173 = state.v112 & ~state.v173;
        state.v173 = state.v185 ^ state.v173;
        // v76 folds in v173. The next steps build v173 = v76 ^ (v159 | v32 | v76), v60 = v76 ^
        // v32, v172 = v32 & ~v76, v177 = v76 & ~v32 and v6 = (v76 & v32) ^ v159.
        state.v76 = state.v173 ^ state.v76;
        state.v173 = state.v32 | state.v76;
        state.v185 = state.v159 | state.v173;
        state.v173 = state.v159 | state.v173;
        state.v173 = state.v76 ^ state.v173;
        state.v60 = state.v76 ^ state.v32;
        state.v94 = state.v159 | state.v60;
        state.v127 = state.v60 & ~state.v159;
        state.v72 = state.v60 ^ state.v159;
        state.v172 = state.v32 & ~state.v76;
        // Since v172 is v32 & ~v76, v32 & ~v172 equals v32 & v76. ORing in v159 and then XORing
        // v172 gives v97.
        state.v97 = state.v32 & ~state.v172;
        state.v97 = state.v159 | state.v97;
        state.v97 = state.v172 ^ state.v97;
        state.v183 = state.v172 ^ state.v183;
        state.v127 = state.v172 ^ state.v127;
        state.v6 = state.v76 & state.v32;
        state.v6 = state.v6 ^ state.v159;
        state.v177 = state.v76 & ~state.v32;
        state.v56 = state.v32 | state.v177;
        state.v94 = state.v56 ^ state.v94;
        state.v56 = state.v56 & ~state.v159;
        state.v56 = state.v76 ^ state.v56;
        state.v158 = state.v159 | state.v177;
        state.v158 = state.v60 ^ state.v158;
        state.v60 = state.v177 & ~state.v159;
        state.v58 = state.v177 ^ state.v58;
        state.v171 = state.v117 & ~state.v171;
        state.v171 = state.v154 ^ state.v171;
        state.v171 = state.v129 & ~state.v171;
        state.v171 = state.v174 ^ state.v171;
        state.v119 = state.v171 ^ state.v119;
        // v24 changes here. The earlier use with v145 saw its entry value, and the following steps
        // use the new v24 together with v86 as a mask.
        state.v24 = state.v119 ^ state.v24;
        // v173 is kept only where v24 is 0, then v72 (v76 ^ v32 ^ v159) is XORed in. Example:
        // where v24 = 1, the result is just v72.
        state.v173 = state.v173 & ~state.v24;
        state.v173 = state.v72 ^ state.v173;
        // v131 is still v159 & ~v32 and v83 is still v159 | v32. Both are read before they are
        // rewritten below.
        state.v119 = state.v131 & state.v24;
        state.v119 = state.v83 ^ state.v119;
        state.v119 = state.v86 & ~state.v119;
        state.v56 = state.v24 | state.v56;
        state.v81 = state.v24 & ~state.v81;
        state.v81 = state.v94 ^ state.v81;
        state.v131 = state.v131 & state.v24;
        state.v131 = state.v185 ^ state.v131;
        state.v119 = state.v131 ^ state.v119;
        state.v131 = state.v172 & ~state.v24;
        state.v131 = state.v172 ^ state.v131;
        state.v131 = state.v86 & ~state.v131;
        state.v131 = state.v81 ^ state.v131;
        state.v158 = state.v24 & ~state.v158;
        state.v158 = state.v72 ^ state.v158;
        state.v83 = state.v24 & ~state.v83;
        state.v83 = state.v127 ^ state.v83;
        state.v83 = state.v86 & ~state.v83;
        state.v83 = state.v56 ^ state.v83;
        state.v172 = state.v24 & ~state.v172;
        state.v172 = state.v76 ^ state.v172;
        state.v172 = state.v86 & ~state.v172;
        state.v172 = state.v173 ^ state.v172;
        state.v97 = state.v97 ^ state.v24;
        state.v173 = state.v24 & ~state.v6;
        state.v173 = state.v76 ^ state.v173;
        state.v173 = state.v173 & state.v86;
        state.v173 = state.v97 ^ state.v173;
        state.v6 = state.v24 | state.v6;
        state.v6 = state.v72 ^ state.v6;
        state.v6 = state.v86 & ~state.v6;
        // v72 is rewritten only after its last read as v76 ^ v32 ^ v159, in the v6 step above.
        state.v72 = state.v32 | state.v24;
        state.v58 = state.v58 & state.v24;
        state.v58 = state.v183 ^ state.v58;
        state.v58 = state.v86 & ~state.v58;
        state.v58 = state.v158 ^ state.v58;
        // v158 here, and v60 three steps down, both become v24 & ~v32. In between, v60 is used
        // once more, as (v60 & v24) ^ v32, to finish v6.
        state.v158 = state.v24 & ~state.v32;
        state.v60 = state.v60 & state.v24;
        state.v60 = state.v32 ^ state.v60;
        state.v6 = state.v60 ^ state.v6;
        state.v60 = state.v24 & ~state.v32;
        state.v175 = state.v117 & state.v175;
        state.v175 = state.v136 ^ state.v175;
        state.v93 = state.v175 ^ state.v93;
        state.v93 = state.v93 & ~state.v161;
        state.v64 = state.v117 & ~state.v64;
        state.v64 = state.v167 ^ state.v64;
        state.v168 = state.v64 ^ state.v168;
        state.v93 = state.v168 ^ state.v93;
        // v93 is finished by XOR with v44, which still holds the value it got in the v102 step.
        state.v93 = state.v93 ^ state.v44;
        // v122 is rewritten only now, after its last reads at the entry value in the v44 and v140
        // steps.
        state.v122 = state.v44 & ~state.v122;
        state.v122 = state.v102 ^ state.v122;
        state.v114 = state.v122 ^ state.v114;
        state.v71 = state.v114 ^ state.v71;
        state.v95 = state.v71 ^ state.v95;
        state.v115 = state.v95 ^ state.v115;
        // v115 pairs with v9: v95 = v9 & ~v115, v114 = v115 & v9, v100 = v115 & ~v9 and v71 = v115
        // ^ v9, each then combined with v134, v63 and v89. For v115 = 1 and v9 = 0: 0, 0, 1, 1.
        state.v95 = state.v9 & ~state.v115;
        state.v71 = state.v134 & state.v95;
        state.v114 = state.v115 & state.v9;
        state.v102 = state.v134 & state.v114;
        state.v102 = state.v95 ^ state.v102;
        state.v102 = state.v63 | state.v102;
        state.v95 = state.v9 | state.v115;
        state.v95 = state.v134 & ~state.v95;
        state.v95 = state.v95 & state.v63;
        // v100 still holds v9 ^ v134 here and is read for the last time before it is replaced with
        // v115 & ~v9.
        state.v95 = state.v100 ^ state.v95;
        state.v100 = state.v115 & ~state.v9;
        state.v44 = state.v134 & state.v100;
        state.v44 = state.v100 ^ state.v44;
        state.v44 = state.v44 & state.v63;
        state.v71 = state.v100 ^ state.v71;
        state.v168 = state.v63 | state.v71;
        state.v71 = state.v71 & state.v63;
        state.v100 = state.v9 | state.v100;
        state.v64 = state.v134 & state.v100;
        state.v64 = state.v114 ^ state.v64;
        state.v71 = state.v64 ^ state.v71;
        state.v100 = state.v100 ^ state.v134;
        state.v100 = state.v63 & state.v100;
        state.v100 = state.v142 ^ state.v100;
        state.v100 = state.v89 & ~state.v100;
        state.v142 = state.v115 & ~state.v63;
        state.v142 = state.v148 ^ state.v142;
        state.v142 = state.v89 & ~state.v142;
        state.v142 = state.v71 ^ state.v142;
        state.v142 = state.v142 & ~state.v112;
        state.v71 = state.v115 ^ state.v9;
        state.v144 = state.v71 ^ state.v144;
        state.v144 = state.v89 & state.v144;
        state.v144 = state.v95 ^ state.v144;
        state.v95 = state.v134 & ~state.v71;
        state.v95 = state.v9 ^ state.v95;
        state.v148 = state.v63 | state.v95;
        state.v95 = state.v63 | state.v95;
        state.v64 = state.v134 & ~state.v71;
        state.v64 = state.v115 ^ state.v64;
        state.v95 = state.v64 ^ state.v95;
        state.v95 = state.v89 & ~state.v95;
        state.v95 = state.v168 ^ state.v95;
        state.v95 = state.v95 & ~state.v112;
        state.v168 = state.v134 & ~state.v71;
        state.v168 = state.v63 | state.v168;
        state.v114 = state.v134 & ~state.v115;
        state.v114 = state.v71 ^ state.v114;
        state.v114 = state.v114 ^ state.v63;
        // v138 is still v134 & ~v9 here. XOR with v115 gives a word that is folded into v102 and
        // v19 and is then masked by v89.
        state.v138 = state.v115 ^ state.v138;
        state.v102 = state.v138 ^ state.v102;
        state.v19 = state.v102 ^ state.v19;
        state.v95 = state.v19 ^ state.v95;
        // v30 takes in v95. Its earlier reads in the v38 block used the entry value. Right after,
        // v17 is cleared where the new v30 is set.
        state.v30 = state.v95 ^ state.v30;
        state.v17 = state.v17 & ~state.v30;
        state.v95 = state.v89 & state.v138;
        state.v95 = state.v114 ^ state.v95;
        state.v142 = state.v95 ^ state.v142;
        // v40 folds in v142 and pairs with v24 and v32: v142 = v40 ^ v24, v114 = v40 & ~v24, v56 =
        // v24 & ~v40, and v171 starts as v40 & v24. Many of these are then masked by ~v32.
        state.v40 = state.v142 ^ state.v40;
        state.v142 = state.v40 ^ state.v24;
        state.v95 = state.v32 | state.v40;
        state.v95 = state.v142 ^ state.v95;
        state.v114 = state.v40 & ~state.v24;
        // v102 and v183 start as v40 & ~v24 & ~v32, and v175 and v136 start as (v24 | v114) &
        // ~v32. Each then takes a different XOR term.
        state.v19 = state.v114 & ~state.v32;
        state.v102 = state.v114 & ~state.v32;
        state.v167 = state.v24 | state.v114;
        state.v175 = state.v167 & ~state.v32;
        state.v136 = state.v167 & ~state.v32;
        state.v136 = state.v24 ^ state.v136;
        state.v60 = state.v114 ^ state.v60;
        state.v183 = state.v114 & ~state.v32;
        state.v183 = state.v24 ^ state.v183;
        state.v97 = state.v40 | state.v24;
        state.v72 = state.v97 ^ state.v72;
        state.v97 = state.v40 & ~state.v32;
        state.v56 = state.v24 & ~state.v40;
        state.v102 = state.v56 ^ state.v102;
        // Since v56 is v24 & ~v40, v24 & ~v56 reduces to v24 & v40, so v127 is the AND of the
        // pair.
        state.v127 = state.v24 & ~state.v56;
        state.v175 = state.v127 ^ state.v175;
        state.v81 = state.v32 | state.v127;
        state.v81 = state.v56 ^ state.v81;
        state.v185 = state.v56 & ~state.v32;
        state.v185 = state.v167 ^ state.v185;
        state.v167 = state.v56 ^ state.v32;
        state.v94 = state.v40 & ~state.v32;
        state.v94 = state.v40 ^ state.v94;
        state.v171 = state.v40 & state.v24;
        state.v171 = state.v171 & ~state.v32;
        state.v171 = state.v127 ^ state.v171;
        // v148 here is v63 | v95 from the v115 section, and v138 is the updated v115 ^ (v134 &
        // ~v9).
        state.v148 = state.v138 ^ state.v148;
        state.v148 = state.v89 & state.v148;
        state.v168 = state.v138 ^ state.v168;
        state.v148 = state.v168 ^ state.v148;
        state.v148 = state.v148 | state.v112;
        state.v148 = state.v144 ^ state.v148;
        state.v12 = state.v148 ^ state.v12;
        state.v148 = state.v134 & state.v115;
        state.v148 = state.v71 ^ state.v148;
        state.v71 = state.v63 & state.v148;
        state.v71 = state.v138 ^ state.v71;
        state.v100 = state.v71 ^ state.v100;
        state.v148 = state.v63 & ~state.v148;
        state.v148 = state.v64 ^ state.v148;
        state.v148 = state.v89 & state.v148;
        state.v148 = state.v44 ^ state.v148;
        state.v148 = state.v112 | state.v148;
        state.v148 = state.v100 ^ state.v148;
        // v26 folds in v148 and pairs with v4, using v180, v181, v186 and v139 from the v50 and v4
        // step as fixed words. For example, v4 ^ (v26 & v4) is v4 & ~v26, which is then masked by
        // v42.
        state.v26 = state.v148 ^ state.v26;
        state.v148 = state.v26 & state.v4;
        state.v148 = state.v4 ^ state.v148;
        state.v148 = state.v42 & ~state.v148;
        // v180 is still v50 & ~v4, so v26 & v180 is v26 & v50 & ~v4. v44 and v100 are both v42 &
        // ~(v4 ^ that word).
        state.v100 = state.v26 & state.v180;
        state.v100 = state.v4 ^ state.v100;
        state.v44 = state.v42 & ~state.v100;
        state.v100 = state.v42 & ~state.v100;
        state.v64 = state.v4 ^ state.v26;
        state.v64 = state.v42 & ~state.v64;
        // v139 still holds v50 ^ v4, so (v26 & v139) ^ v139 is v139 & ~v26.
        state.v71 = state.v26 & state.v139;
        state.v71 = state.v139 ^ state.v71;
        state.v138 = state.v42 & ~state.v26;
        state.v144 = state.v26 & state.v4;
        state.v144 = state.v186 ^ state.v144;
        state.v144 = state.v42 & ~state.v144;
        state.v168 = state.v26 & ~state.v180;
        state.v168 = state.v181 ^ state.v168;
        state.v138 = state.v168 ^ state.v138;
        state.v148 = state.v168 ^ state.v148;
        // Masking by ~v124 (the value it got from v183) clears bits where v124 is set. v64 and
        // v174 get the same treatment, and v68 has v124 ORed in.
        state.v148 = state.v148 & ~state.v124;
        state.v168 = state.v26 & ~state.v4;
        state.v168 = state.v181 ^ state.v168;
        state.v168 = state.v42 & state.v168;
        state.v127 = state.v26 & state.v181;
        state.v127 = state.v181 ^ state.v127;
        state.v174 = state.v26 & ~state.v181;
        state.v174 = state.v50 ^ state.v174;
        state.v64 = state.v174 ^ state.v64;
        state.v64 = state.v64 & ~state.v124;
        // v68 is still v4 | v50, so v26 & ~v68 & ~v42 is 1 only where v26 is set and v4, v50 and
        // v42 are all clear.
        state.v68 = state.v26 & ~state.v68;
        state.v68 = state.v68 & ~state.v42;
        state.v68 = state.v124 | state.v68;
        state.v68 = state.v138 ^ state.v68;
        state.v138 = state.v26 & state.v50;
        state.v138 = state.v186 ^ state.v138;
        state.v138 = state.v42 & ~state.v138;
        state.v174 = state.v26 & state.v4;
        state.v174 = state.v42 & ~state.v174;
        state.v174 = state.v71 ^ state.v174;
        state.v174 = state.v174 & ~state.v124;
        // v181 is still v4 & ~v50, so v177 = v4 ^ (v26 & ~v181).
        state.v177 = state.v26 & ~state.v181;
        state.v177 = state.v4 ^ state.v177;
        // v1 is v42 & ~v180 from just after v42 was updated. XOR with v177, and then with v74
        // (v124 | ((v42 & ~v186) ^ v50)), gives the final v74.
        state.v1 = state.v177 ^ state.v1;
        state.v74 = state.v1 ^ state.v74;
    }
}
