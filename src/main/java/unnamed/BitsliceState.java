/*
 * Holds the working values that the package's bitsliced circuits read and write directly, as
 * package-private int fields with no methods. Since a Java int is 32 bits, each field carries 32
 * one-bit values, and one AND, OR, XOR or NOT on two fields works on all 32 positions at once.
 * Nothing here resets or copies the fields, so whatever one run leaves stays in the instance until
 * it is overwritten. Calls on one instance from several threads would all act on the same fields.
 */
package unnamed;

/**
 * The shared lanes of the bitsliced circuits: one int field per lane; each bit position is an
 * independent lane. Fields start at zero.
 */
final class BitsliceState {
    /**
     * Each field is reached by its name, not by an index, so no loop or array can step through
     * them; any code that walks these values has to name each field it uses.
     */
    int lane0, lane1, lane2, lane3, lane4, lane5, lane6, lane8, lane9, lane10, lane11, lane12;
    int lane13, lane14, lane16, lane17, lane18, lane20, lane21, lane22, lane23, lane24, lane25, lane26;
    int lane27, lane28, lane29, lane30, lane31, lane32, lane33, lane34, lane35, lane36, lane37, lane38;
    int lane39, lane40, lane41, lane42, lane43, lane44, lane45, lane46, lane47, lane49, lane50, lane51;
    int lane52, lane53, lane54, lane55, lane56, lane58, lane59, lane60, lane61, lane62, lane63, lane64;
    int lane65, lane66, lane67, lane68, lane69, lane70, lane71, lane72, lane73, lane74, lane75, lane76;
    int lane77, lane78, lane79, lane80, lane81, lane82, lane83, lane84, lane85, lane86, lane87, lane88;
    int lane89, lane90, lane91, lane92, lane93, lane94, lane95, lane96, lane97, lane98, lane99, lane100;
    int lane101, lane102, lane103, lane104, lane105, lane106, lane107, lane108, lane109, lane110, lane111, lane112;
    int lane113, lane114, lane115, lane116, lane117, lane118, lane119, lane120, lane121, lane122, lane123, lane124;
    int lane125, lane126, lane127, lane128, lane129, lane130, lane131, lane132, lane133, lane134, lane135, lane136;
    int lane137, lane138, lane139, lane140, lane141, lane142, lane143, lane144, lane145, lane146, lane147, lane148;
    int lane149, lane150, lane151, lane152, lane153, lane154, lane155, lane156, lane157, lane158, lane159, lane160;
    int lane161, lane162, lane163, lane164;
    /**
     * These are instance fields, not locals, so their values carry over from one call on the same
     * instance to the next unless a circuit writes them first.
     */
    int slice0, slice1, slice2, slice3, slice4, slice5, slice6, slice7, slice8, slice9, slice10, slice11;
    int slice12, slice13, slice14, slice15, slice16, slice17, slice18, slice19, slice20, slice21, slice22, slice23;
    int slice24, slice25, slice26, slice27, slice28, slice29, slice30, slice31, slice32, slice33, slice34, slice35;
    int slice36, slice37, slice38, slice39, slice40, slice41, slice42, slice43, slice44, slice45, slice46, slice47;
    int slice48, slice49, slice50, slice51, slice52, slice53, slice54, slice55, slice56, slice57, slice58, slice59;
    int slice60, slice61, slice62, slice63, slice64, slice65, slice66, slice67, slice68, slice69, slice70, slice71;
    int slice72, slice73, slice74, slice75, slice76, slice77, slice78, slice79, slice80, slice81, slice82, slice83;
    int slice84, slice85, slice86, slice87, slice88, slice89, slice90, slice91, slice92, slice93, slice94, slice95;
    int slice96, slice97, slice98, slice99, slice100, slice101, slice102, slice103, slice104, slice105, slice106, slice107;
    int slice108, slice109, slice110, slice111, slice112, slice113, slice114, slice115, slice116, slice117, slice118, slice119;
    int slice120, slice121, slice122, slice123, slice124, slice125, slice126, slice127, slice128, slice129, slice130, slice131;
    int slice132, slice133, slice134, slice135, slice136, slice137, slice138, slice139, slice140, slice141, slice142, slice143;
    int slice144, slice145, slice146, slice147, slice148, slice149, slice150, slice151, slice152, slice153, slice154, slice155;
    int slice156, slice157, slice158, slice159, slice161, slice162, slice163, slice164, slice165, slice166, slice168, slice169;
    int slice170, slice171, slice172, slice173, slice175, slice176, slice177, slice179, slice180, slice181, slice182, slice183;
    int slice184, slice185, slice186, slice187, slice188, slice189, slice190, slice191, slice192, slice193, slice194;
    int v0, v1, v2, v3, v4, v6, v7, v8, v9, v10, v11, v12;
    int v13, v14, v15, v16, v17, v18, v19, v21, v22, v23, v24, v25;
    int v26, v27, v29, v30, v31, v32, v33, v34, v35, v36, v37, v38;
    int v39, v40, v41, v42, v43, v44, v45, v46, v47, v48, v50, v51;
    int v52, v53, v54, v55, v56, v57, v58, v59, v60, v61, v62, v63;
    int v64, v65, v66, v67, v68, v69, v70, v71, v72, v73, v74, v75;
    int v76, v77, v78, v79, v80, v81, v82, v83, v85, v86, v87, v88;
    int v89, v90, v91, v92, v93, v94, v95, v96, v97, v98, v99, v100;
    int v101, v102, v103, v104, v105, v106, v107, v108, v109, v110, v111, v112;
    int v113, v114, v115, v116, v117, v118, v119, v120, v121, v122, v124, v125;
    int v126, v127, v128, v129, v130, v131, v132, v133, v134, v136, v137, v138;
    int v139, v140, v141, v142, v143, v144, v145, v146, v147, v148, v149, v150;
    int v151, v152, v153, v154, v155, v156, v157, v158, v159, v160, v161, v162;
    int v163, v164, v165, v166, v167, v168, v169, v170, v171, v172, v173, v174;
    int v175, v176, v177, v178, v179, v180, v181, v182, v183, v184, v185, v186;
    int v187, v188;
    int w0, w1, w2, w3, w4, w5, w6, w7, w8, w10, w11, w12;
    int w13, w14, w15, w17, w18, w19, w20, w21, w23, w24, w26, w27;
    int w28, w29, w30, w31, w33, w34, w35, w36, w37, w38, w39, w40;
    int w41, w42, w43, w44, w45, w47, w48, w49, w50, w51, w52, w53;
    int w55, w56, w57, w58, w60, w63, w64, w65, w66, w67, w68, w69;
    int w70, w71, w72, w73, w74, w76, w78, w81, w82, w83, w84, w85;
    int w86, w87, w88, w89, w90, w91, w92, w93, w94, w95, w96, w97;
    int w98, w99, w100, w101, w102, w104, w105, w108, w109, w110, w111, w112;
    int w113, w114, w115, w117, w118, w119, w121, w122, w123, w124, w125, w126;
    int w127, w128, w130, w131, w132, w133, w134, w135, w136, w137, w138, w139;
    int w140, w141, w142, w143, w144, w146, w147, w148, w149, w150, w151, w153;
    int w154, w155, w156, w157, w158, w160, w161, w162, w163, w164, w165, w166;
    int w167, w168, w171, w172, w173, w174, w175, w176, w177, w178, w179, w180;
    int w181, w182, w183, w184, w185, w186, w187;
}
