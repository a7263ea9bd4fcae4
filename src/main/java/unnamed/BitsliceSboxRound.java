/*
 * Evaluates a long, fixed straight-line boolean circuit over the integer lanes of a BitsliceState,
 * using only XOR, AND, OR and AND-with-complement, so each bit position across the lanes is
 * computed independently of every other bit position. The state object is handed in once through
 * the constructor and kept by reference, and each call to transform reads the current lanes and
 * overwrites many of them in place. Some lanes are only read, some receive results by having a new
 * term XORed into their old content, and the rest serve as temporaries whose earlier contents are
 * destroyed. Each statement may read values written by earlier ones, so the statement order is
 * part of the computation. Calling transform again feeds the already updated lanes back through
 * the same circuit.
 */
package unnamed;

/**
 * Holds no per-call data of its own, so the result of transform depends only on the lane values
 * present in the shared state when it runs. The class is final and has only a package-private
 * constructor, so instances can be created only inside this package.
 */
final class BitsliceSboxRound implements BlockTransform
{
	/**
	 * The lane container this round reads and writes. It is assigned only in the constructor and
	 * never replaced, so every call to transform works on the same object. If it were null, the
	 * first lane access in transform would throw NullPointerException.
	 */
	private BitsliceState state;

	/**
	 * Stores the given state without copying it. Lane values written earlier through the same
	 * object by other code are what transform will consume, and the values transform writes are
	 * visible to that code afterwards. The argument is not checked.
	 */
	BitsliceSboxRound(BitsliceState state)
	{
		this.state = state;
	}

	// Applies a fixed boolean circuit to the lanes of the shared state; the byte arrays are not touched.
	@Override
	public final void transform(byte[] input, byte[] output)
	{
// The final local points at the same object as the field, so every read and write below goes
// straight to the shared BitsliceState fields. There is no separate buffer and no commit step at
// the end. Each assignment is visible to the next statement at once, which is why later steps can
// read values computed just before them.
final BitsliceState state_ = this.state;
// The first two XORs fold lane120 and lane25 into lane160, and the third step adds that result
// into lane148. Lane160 is then recomputed from lane150 and lane39 before anything reads it again,
// so this first value survives only inside lane148.
state_.lane160 = state_.lane120 ^ state_.lane160;
state_.lane160 = state_.lane160 ^ state_.lane25;
state_.lane148 = state_.lane160 ^ state_.lane148;
// These two steps must read lane25 and the entry value of lane150 before lane150 is overwritten
// just below; moving that overwrite upward would silently change lane121. Per bit, with lane25=1,
// lane121=1 and lane150=0, lane121 becomes (1 AND 1) XOR 0 = 1. This lane121 is read again further
// down before being replaced.
state_.lane121 = state_.lane25 & state_.lane121;
state_.lane121 = state_.lane150 ^ state_.lane121;
state_.lane150 = state_.lane1 ^ state_.lane55;
state_.lane160 = state_.lane150 ^ state_.lane39;
state_.lane120 = state_.lane39 | state_.lane150;
// Lane120 ends up as lane150 XOR (lane39 OR lane150), which per bit equals lane39 AND NOT lane150.
// Where lane150=1 the OR is 1 and the XOR gives 0; where lane150=0 the result is lane39. The OR is
// evaluated a second time just below because lane120 has meanwhile been consumed into lane73 and
// overwritten.
state_.lane120 = state_.lane150 ^ state_.lane120;
state_.lane73 = state_.lane120 ^ state_.lane73;
state_.lane120 = state_.lane39 | state_.lane150;
// The expression x & ~(y) keeps the bits of x where y is 0. With x=0b1100 and y=0b1010 the result
// is 0b0100. This AND-with-complement form appears throughout the circuit and is the only way a
// complement is used.
state_.lane120 = state_.lane120 & ~(state_.lane63);
state_.lane120 = state_.lane155 ^ state_.lane120;
state_.lane145 = state_.lane120 ^ state_.lane145;
// Builds lane120 as a nested chain: ((((lane1 AND NOT lane39) XOR lane55) OR lane63) XOR lane138)
// OR lane47, then XORs in the lane73 value updated a few steps earlier. So lane73 must be updated
// before this chain and reused as a temporary only after it.
state_.lane120 = state_.lane1 & ~(state_.lane39);
state_.lane120 = state_.lane55 ^ state_.lane120;
state_.lane120 = state_.lane63 | state_.lane120;
state_.lane120 = state_.lane138 ^ state_.lane120;
state_.lane120 = state_.lane47 | state_.lane120;
state_.lane120 = state_.lane73 ^ state_.lane120;
// Lane73 now becomes a temporary: (lane1 XOR lane17) AND lane25, XOR lane147, then lane63 AND NOT
// that value, XOR the lane121 computed at the top. The result is accumulated into lane99, and
// lane99 into lane26.
state_.lane73 = state_.lane1 ^ state_.lane17;
state_.lane73 = state_.lane73 & state_.lane25;
state_.lane73 = state_.lane147 ^ state_.lane73;
state_.lane73 = state_.lane63 & ~(state_.lane73);
state_.lane73 = state_.lane121 ^ state_.lane73;
state_.lane99 = state_.lane73 ^ state_.lane99;
state_.lane26 = state_.lane99 ^ state_.lane26;
// Both lanes are rederived from the freshly updated lane26, giving lane26 AND NOT lane42 and
// lane42 OR lane26. They are read again much later, when lane4 is combined with lane42 and lane26,
// so they must not be overwritten before then.
state_.lane99 = state_.lane26 & ~(state_.lane42);
state_.lane73 = state_.lane42 | state_.lane26;
// Lane147 holds lane55 AND lane1 and is read several times below, feeding lane138, lane135 and
// lane91. Only after those reads is it replaced by lane55 AND NOT its own value, so that
// replacement has to stay after all of them.
state_.lane147 = state_.lane55 & state_.lane1;
state_.lane138 = state_.lane147 & state_.lane63;
state_.lane138 = state_.lane141 ^ state_.lane138;
state_.lane138 = state_.lane138 & ~(state_.lane47);
state_.lane135 = state_.lane147 ^ state_.lane135;
state_.lane70 = state_.lane135 ^ state_.lane70;
state_.lane70 = state_.lane47 | state_.lane70;
state_.lane135 = state_.lane147 & ~(state_.lane39);
state_.lane135 = state_.lane150 ^ state_.lane135;
state_.lane135 = state_.lane63 | state_.lane135;
state_.lane135 = state_.lane160 ^ state_.lane135;
state_.lane85 = state_.lane135 ^ state_.lane85;
state_.lane85 = state_.lane85 | state_.lane31;
state_.lane85 = state_.lane72 ^ state_.lane85;
// The form v = t ^ v, used here for lane58 and for many lanes below, XORs a newly computed term
// into a lane's previous content, so the old value is an input to the new one. Lanes written this
// way carry results forward. Lanes assigned a fresh expression, such as lane85 and lane72 in the
// next two steps, act as scratch and lose the values that fed lane58.
state_.lane58 = state_.lane85 ^ state_.lane58;
state_.lane85 = state_.lane42 & ~(state_.lane58);
state_.lane72 = state_.lane26 & ~(state_.lane58);
state_.lane135 = state_.lane39 | state_.lane147;
state_.lane135 = state_.lane91 ^ state_.lane135;
state_.lane91 = state_.lane147 & ~(state_.lane39);
// Lane147 XOR (lane147 AND NOT lane39) reduces to lane147 AND lane39. Where lane39=1 the masked
// term is 0 and lane147 passes; where lane39=0 both sides equal lane147 and cancel. Since lane147
// is lane55 AND lane1, lane91 is set only where lane55, lane1 and lane39 are all 1.
state_.lane91 = state_.lane147 ^ state_.lane91;
state_.lane150 = state_.lane91 & ~(state_.lane63);
state_.lane150 = state_.lane89 ^ state_.lane150;
state_.lane138 = state_.lane150 ^ state_.lane138;
state_.lane138 = state_.lane138 | state_.lane31;
state_.lane138 = state_.lane120 ^ state_.lane138;
state_.lane60 = state_.lane138 ^ state_.lane60;
state_.lane138 = state_.lane6 & state_.lane60;
state_.lane120 = state_.lane6 & ~(state_.lane60);
state_.lane120 = state_.lane120 & state_.lane14;
// From here lane6, lane60, lane14 and lane38 feed a block of intermediate lanes, all based on the
// lane60 just updated rather than its entry value. This lane120 equals lane60 OR (lane6 AND
// lane14): where lane60=1 the masked term is 0 and 1 passes, and where lane60=0 the result is
// lane6 AND lane14.
state_.lane120 = state_.lane60 ^ state_.lane120;
state_.lane111 = state_.lane60 ^ state_.lane111;
state_.lane150 = state_.lane60 & ~(state_.lane38);
// Lane89 and lane150 receive the same value, lane6 AND lane60 AND NOT lane38. Lane150 is modified
// again immediately, while lane89 keeps this copy until it is ORed with lane30 further down.
state_.lane89 = state_.lane6 & state_.lane150;
state_.lane150 = state_.lane6 & state_.lane150;
state_.lane150 = state_.lane60 ^ state_.lane150;
state_.lane161 = state_.lane150 ^ state_.lane161;
state_.lane150 = state_.lane150 & ~(state_.lane14);
state_.lane150 = state_.lane60 ^ state_.lane150;
state_.lane141 = state_.lane38 & ~(state_.lane60);
state_.lane155 = state_.lane6 & state_.lane141;
// With lane141 = lane38 AND NOT lane60, lane141 XOR (lane6 AND lane141) equals lane141 AND NOT
// lane6, and the next mask removes lane14 too. So lane155 is set only where lane38=1 and lane60,
// lane6 and lane14 are all 0.
state_.lane155 = state_.lane141 ^ state_.lane155;
state_.lane155 = state_.lane155 & ~(state_.lane14);
state_.lane141 = state_.lane6 & state_.lane141;
state_.lane141 = state_.lane14 & ~(state_.lane141);
state_.lane141 = state_.lane111 ^ state_.lane141;
// Lane111 is reused twice in this block, first as lane38 OR lane60 and then as lane38 AND lane60.
// Each replacement comes after every read of the previous value, and reordering would feed the
// wrong operand into lane106, lane138 or lane132.
state_.lane111 = state_.lane38 | state_.lane60;
state_.lane106 = state_.lane6 & ~(state_.lane111);
state_.lane138 = state_.lane111 ^ state_.lane138;
state_.lane138 = state_.lane14 & ~(state_.lane138);
state_.lane132 = state_.lane111 & ~(state_.lane60);
state_.lane132 = state_.lane6 & ~(state_.lane132);
state_.lane132 = state_.lane111 ^ state_.lane132;
state_.lane111 = state_.lane38 & state_.lane60;
state_.lane97 = state_.lane111 ^ state_.lane6;
state_.lane97 = state_.lane14 | state_.lane97;
// Because lane111 is now lane38 AND lane60, lane60 AND NOT lane111 simplifies to lane60 AND NOT
// lane38. Example: lane60=1 and lane38=1 give lane111=1 and lane108=0; lane60=1 and lane38=0 give
// lane108=1.
state_.lane108 = state_.lane60 & ~(state_.lane111);
state_.lane110 = state_.lane6 & ~(state_.lane108);
state_.lane66 = state_.lane110 & state_.lane14;
state_.lane110 = state_.lane14 | state_.lane110;
state_.lane110 = state_.lane159 ^ state_.lane110;
state_.lane108 = state_.lane6 & ~(state_.lane108);
state_.lane108 = state_.lane111 ^ state_.lane108;
state_.lane97 = state_.lane108 ^ state_.lane97;
state_.lane92 = state_.lane111 ^ state_.lane92;
state_.lane92 = state_.lane14 & state_.lane92;
state_.lane92 = state_.lane159 ^ state_.lane92;
// Lane159 becomes lane38 XOR lane60 and then XOR lane6, and that three-way XOR is folded into
// lane66, which at this point holds lane110 AND lane14 from the block above.
state_.lane159 = state_.lane38 ^ state_.lane60;
state_.lane136 = state_.lane6 & ~(state_.lane159);
state_.lane136 = state_.lane111 ^ state_.lane136;
state_.lane138 = state_.lane136 ^ state_.lane138;
state_.lane159 = state_.lane159 ^ state_.lane6;
state_.lane66 = state_.lane159 ^ state_.lane66;
// Accumulates into lane10 the chain ((lane91 XOR lane157) OR lane47) XOR lane109, masked by NOT
// lane31 and XORed with the updated lane145. Lane109 is read here before being replaced by lane9
// AND NOT lane1 a little further down.
state_.lane157 = state_.lane91 ^ state_.lane157;
state_.lane157 = state_.lane47 | state_.lane157;
state_.lane157 = state_.lane109 ^ state_.lane157;
state_.lane157 = state_.lane157 & ~(state_.lane31);
state_.lane157 = state_.lane145 ^ state_.lane157;
state_.lane10 = state_.lane157 ^ state_.lane10;
// Lane55 AND NOT (lane55 AND lane1) equals lane55 AND NOT lane1, so after the OR lane147 is lane39
// OR (lane55 AND NOT lane1), then XORed with lane154. Lane154 is read before it is itself
// overwritten in the next step.
state_.lane147 = state_.lane55 & ~(state_.lane147);
state_.lane147 = state_.lane39 | state_.lane147;
state_.lane147 = state_.lane154 ^ state_.lane147;
state_.lane154 = state_.lane63 & ~(state_.lane147);
state_.lane154 = state_.lane160 ^ state_.lane154;
state_.lane64 = state_.lane154 ^ state_.lane64;
state_.lane147 = state_.lane147 & ~(state_.lane63);
state_.lane147 = state_.lane135 ^ state_.lane147;
state_.lane70 = state_.lane147 ^ state_.lane70;
state_.lane70 = state_.lane70 & ~(state_.lane31);
state_.lane70 = state_.lane64 ^ state_.lane70;
state_.lane8 = state_.lane70 ^ state_.lane8;
// After lane8 is updated, several lanes are seeded from just two shapes, lane8 AND lane32 and
// lane8 AND NOT lane32, with lane147 and lane135 both taking lane64 AND NOT lane24. Each copy is
// later transformed differently. Lane160 is the exception: lane32 XOR (lane8 AND NOT lane32)
// equals lane32 OR lane8, since where lane32=1 the masked term is 0.
state_.lane70 = state_.lane8 & ~(state_.lane32);
state_.lane64 = state_.lane8 & state_.lane32;
state_.lane147 = state_.lane64 & ~(state_.lane24);
state_.lane135 = state_.lane64 & ~(state_.lane24);
state_.lane154 = state_.lane8 & state_.lane32;
state_.lane160 = state_.lane8 & ~(state_.lane32);
state_.lane160 = state_.lane32 ^ state_.lane160;
state_.lane157 = state_.lane8 & state_.lane32;
state_.lane145 = state_.lane8 & ~(state_.lane32);
// Lane121 read in this chain is still the value computed at the top of the method; it is replaced
// by lane0 AND lane30 only after the result has reached lane151 and then lane30.
state_.lane109 = state_.lane9 & ~(state_.lane1);
state_.lane126 = state_.lane109 ^ state_.lane126;
state_.lane126 = state_.lane126 & ~(state_.lane63);
state_.lane126 = state_.lane121 ^ state_.lane126;
state_.lane151 = state_.lane126 ^ state_.lane151;
state_.lane30 = state_.lane151 ^ state_.lane30;
// The updated lane30 is folded into the pending results of the lane6 and lane60 block. Lane89,
// lane132 and lane155 are each ORed with lane30 and XORed with a partner, and lane143 takes lane30
// by XOR.
state_.lane89 = state_.lane30 | state_.lane89;
state_.lane89 = state_.lane120 ^ state_.lane89;
state_.lane132 = state_.lane30 | state_.lane132;
state_.lane132 = state_.lane108 ^ state_.lane132;
state_.lane155 = state_.lane30 | state_.lane155;
state_.lane155 = state_.lane97 ^ state_.lane155;
state_.lane143 = state_.lane30 ^ state_.lane143;
state_.lane97 = state_.lane0 | state_.lane30;
// Lane0, lane30 and lane54 now drive a block of derived lanes. Lane108 is (lane0 OR lane30) AND
// NOT lane30, which is lane0 AND NOT lane30: lane0=1 and lane30=1 give 1 AND 0 = 0. Lane151 is
// lane97 XOR (lane54 AND NOT lane97), which is lane97 OR lane54, the OR of all three inputs.
state_.lane108 = state_.lane97 & ~(state_.lane30);
state_.lane120 = state_.lane54 & ~(state_.lane108);
state_.lane120 = state_.lane0 ^ state_.lane120;
state_.lane151 = state_.lane54 & ~(state_.lane97);
state_.lane151 = state_.lane97 ^ state_.lane151;
state_.lane126 = state_.lane54 & ~(state_.lane97);
state_.lane121 = state_.lane0 & state_.lane30;
state_.lane91 = state_.lane54 & state_.lane121;
state_.lane91 = state_.lane0 ^ state_.lane91;
state_.lane159 = state_.lane54 & state_.lane121;
state_.lane136 = state_.lane54 & state_.lane121;
state_.lane136 = state_.lane30 ^ state_.lane136;
state_.lane81 = state_.lane0 & ~(state_.lane30);
state_.lane126 = state_.lane81 ^ state_.lane126;
// Lane119, lane87, lane96 and lane163 all start from lane54 AND lane81 and are then changed in
// different ways. Lane81 itself is replaced by that same product only after every copy has been
// taken.
state_.lane119 = state_.lane54 & state_.lane81;
state_.lane77 = state_.lane81 ^ state_.lane54;
state_.lane87 = state_.lane54 & state_.lane81;
state_.lane87 = state_.lane30 ^ state_.lane87;
state_.lane96 = state_.lane54 & state_.lane81;
state_.lane163 = state_.lane54 & state_.lane81;
state_.lane163 = state_.lane121 ^ state_.lane163;
state_.lane81 = state_.lane54 & state_.lane81;
state_.lane111 = state_.lane111 & ~(state_.lane30);
// Lane106 here is still lane6 AND NOT (lane38 OR lane60) from the earlier block; it must be read
// before being replaced by (lane54 AND lane30) XOR lane121 in the next steps.
state_.lane111 = state_.lane106 ^ state_.lane111;
state_.lane106 = state_.lane54 & state_.lane30;
state_.lane106 = state_.lane121 ^ state_.lane106;
state_.lane164 = state_.lane30 & ~(state_.lane0);
state_.lane119 = state_.lane164 ^ state_.lane119;
state_.lane164 = state_.lane54 & state_.lane164;
state_.lane138 = state_.lane30 | state_.lane138;
state_.lane138 = state_.lane141 ^ state_.lane138;
state_.lane141 = state_.lane54 & state_.lane30;
state_.lane141 = state_.lane0 ^ state_.lane141;
state_.lane161 = state_.lane161 & ~(state_.lane30);
state_.lane161 = state_.lane92 ^ state_.lane161;
state_.lane110 = state_.lane110 & ~(state_.lane30);
state_.lane110 = state_.lane66 ^ state_.lane110;
state_.lane66 = state_.lane0 ^ state_.lane30;
state_.lane92 = state_.lane54 & ~(state_.lane66);
state_.lane164 = state_.lane66 ^ state_.lane164;
state_.lane96 = state_.lane66 ^ state_.lane96;
state_.lane66 = state_.lane54 & ~(state_.lane66);
// Lane66 becomes lane0 XOR (lane54 AND NOT (lane0 XOR lane30)). With lane0=1, lane30=0, lane54=1
// the inner XOR is 1, the mask gives 0 and the result is 1; with lane0=1, lane30=1, lane54=1 the
// inner XOR is 0, the mask gives 1 and the result is 0.
state_.lane66 = state_.lane0 ^ state_.lane66;
state_.lane150 = state_.lane150 & ~(state_.lane30);
state_.lane150 = state_.lane83 ^ state_.lane150;
state_.lane67 = state_.lane109 ^ state_.lane67;
state_.lane122 = state_.lane67 ^ state_.lane122;
state_.lane95 = state_.lane122 ^ state_.lane95;
state_.lane95 = state_.lane33 & ~(state_.lane95);
state_.lane95 = state_.lane13 ^ state_.lane95;
state_.lane40 = state_.lane95 ^ state_.lane40;
// Once lane40 is updated, lane95 and lane13 both take lane24 AND NOT lane40, and lane122 and
// lane67 both take lane40 OR lane24. These pairs are read separately in the lane2 block much
// further down.
state_.lane95 = state_.lane24 & ~(state_.lane40);
state_.lane13 = state_.lane24 & ~(state_.lane40);
state_.lane122 = state_.lane40 | state_.lane24;
state_.lane67 = state_.lane40 | state_.lane24;
state_.lane109 = state_.lane17 | state_.lane1;
// Lane1 XOR (lane17 OR lane1) equals lane17 AND NOT lane1. It is then masked with lane25, XORed
// with lane156, accumulated into lane90, and the result goes through lane33 AND NOT and XOR with
// the lane148 updated at the top, before landing in lane12.
state_.lane109 = state_.lane1 ^ state_.lane109;
state_.lane109 = state_.lane109 & state_.lane25;
state_.lane109 = state_.lane156 ^ state_.lane109;
state_.lane90 = state_.lane109 ^ state_.lane90;
state_.lane90 = state_.lane33 & ~(state_.lane90);
state_.lane90 = state_.lane148 ^ state_.lane90;
state_.lane12 = state_.lane90 ^ state_.lane12;
// Lane2, lane56 and lane139 are read here with their entry values; lane2 is only updated much
// later, so every use of lane2 before that update sees the entry value.
state_.lane104 = state_.lane104 & ~(state_.lane2);
state_.lane104 = state_.lane139 ^ state_.lane104;
state_.lane80 = state_.lane104 ^ state_.lane80;
state_.lane80 = state_.lane56 | state_.lane80;
state_.lane80 = state_.lane124 ^ state_.lane80;
state_.lane37 = state_.lane80 ^ state_.lane37;
// The updated lane37 gates a run of lanes: each is either lane37 AND x or lane37 AND NOT x, XORed
// with a partner, and sometimes ORed or masked with lane61 or lane130. Both lane61 and lane130 are
// updated only later, so these steps use their entry values.
state_.lane68 = state_.lane37 & state_.lane68;
state_.lane68 = state_.lane18 ^ state_.lane68;
state_.lane68 = state_.lane68 | state_.lane61;
state_.lane18 = state_.lane37 & state_.lane75;
state_.lane18 = state_.lane65 ^ state_.lane18;
state_.lane18 = state_.lane130 | state_.lane18;
state_.lane140 = state_.lane37 & state_.lane140;
state_.lane140 = state_.lane94 ^ state_.lane140;
state_.lane78 = state_.lane37 & ~(state_.lane78);
state_.lane78 = state_.lane128 ^ state_.lane78;
state_.lane74 = state_.lane37 & state_.lane74;
state_.lane74 = state_.lane76 ^ state_.lane74;
state_.lane74 = state_.lane74 | state_.lane61;
state_.lane76 = state_.lane37 & ~(state_.lane118);
state_.lane76 = state_.lane79 ^ state_.lane76;
state_.lane18 = state_.lane76 ^ state_.lane18;
state_.lane75 = state_.lane37 & state_.lane75;
state_.lane75 = state_.lane144 ^ state_.lane75;
state_.lane75 = state_.lane130 | state_.lane75;
state_.lane125 = state_.lane37 & state_.lane125;
state_.lane125 = state_.lane71 ^ state_.lane125;
state_.lane125 = state_.lane125 & ~(state_.lane61);
state_.lane84 = state_.lane37 & ~(state_.lane84);
state_.lane84 = state_.lane69 ^ state_.lane84;
state_.lane68 = state_.lane84 ^ state_.lane68;
state_.lane16 = state_.lane68 ^ state_.lane16;
// Lane16 has just been updated, and lane68, lane84, lane69 and lane71 are derived from it together
// with lane8 and lane32. Lane68 is read repeatedly before being reassigned to lane16 OR lane32
// further down.
state_.lane68 = state_.lane32 & state_.lane16;
state_.lane157 = state_.lane68 ^ state_.lane157;
state_.lane157 = state_.lane24 | state_.lane157;
state_.lane84 = state_.lane32 & ~(state_.lane68);
state_.lane84 = state_.lane8 & ~(state_.lane84);
state_.lane84 = state_.lane68 ^ state_.lane84;
state_.lane69 = state_.lane8 & state_.lane68;
state_.lane71 = state_.lane8 & state_.lane16;
// Lane160 read here is lane32 OR lane8 from the block above; masking lane71 with NOT lane24 and
// XORing lane160 gives lane144, which is later combined with the lane62 mask.
state_.lane144 = state_.lane71 & ~(state_.lane24);
state_.lane144 = state_.lane160 ^ state_.lane144;
state_.lane71 = state_.lane24 | state_.lane71;
state_.lane76 = state_.lane32 & ~(state_.lane16);
state_.lane76 = state_.lane76 ^ state_.lane8;
state_.lane135 = state_.lane76 ^ state_.lane135;
state_.lane135 = state_.lane135 & ~(state_.lane0);
state_.lane79 = state_.lane16 & ~(state_.lane32);
state_.lane128 = state_.lane8 & state_.lane79;
state_.lane128 = state_.lane68 ^ state_.lane128;
state_.lane128 = state_.lane24 | state_.lane128;
state_.lane128 = state_.lane84 ^ state_.lane128;
state_.lane154 = state_.lane79 ^ state_.lane154;
state_.lane84 = state_.lane154 & ~(state_.lane24);
state_.lane84 = state_.lane70 ^ state_.lane84;
state_.lane84 = state_.lane84 & ~(state_.lane0);
state_.lane84 = state_.lane144 ^ state_.lane84;
state_.lane154 = state_.lane24 & ~(state_.lane154);
state_.lane154 = state_.lane70 ^ state_.lane154;
state_.lane154 = state_.lane0 | state_.lane154;
state_.lane144 = state_.lane79 & ~(state_.lane0);
state_.lane79 = state_.lane79 | state_.lane24;
state_.lane68 = state_.lane16 | state_.lane32;
state_.lane94 = state_.lane68 ^ state_.lane8;
state_.lane157 = state_.lane94 ^ state_.lane157;
// With lane68 now lane16 OR lane32, lane94 is lane16 AND NOT lane32. Further on, lane68 XOR (lane8
// AND NOT lane68) equals lane68 OR lane8, so lane145 temporarily holds lane16 OR lane32 OR lane8
// before the NOT-lane24 mask and the XOR with lane160.
state_.lane94 = state_.lane68 & ~(state_.lane32);
state_.lane145 = state_.lane94 ^ state_.lane145;
state_.lane65 = state_.lane145 | state_.lane24;
state_.lane65 = state_.lane64 ^ state_.lane65;
state_.lane65 = state_.lane65 & ~(state_.lane0);
state_.lane145 = state_.lane145 | state_.lane24;
state_.lane145 = state_.lane76 ^ state_.lane145;
state_.lane154 = state_.lane145 ^ state_.lane154;
state_.lane145 = state_.lane8 & ~(state_.lane68);
state_.lane145 = state_.lane68 ^ state_.lane145;
state_.lane145 = state_.lane24 & ~(state_.lane145);
state_.lane145 = state_.lane160 ^ state_.lane145;
state_.lane144 = state_.lane145 ^ state_.lane144;
// Lane145 is reset to lane16 XOR lane32 and feeds lane160, lane71, lane147 and lane69 in turn; it
// must keep this value until all four have read it.
state_.lane145 = state_.lane16 ^ state_.lane32;
state_.lane160 = state_.lane8 & state_.lane145;
state_.lane160 = state_.lane94 ^ state_.lane160;
state_.lane79 = state_.lane160 ^ state_.lane79;
state_.lane79 = state_.lane79 & ~(state_.lane0);
state_.lane79 = state_.lane128 ^ state_.lane79;
state_.lane71 = state_.lane145 ^ state_.lane71;
state_.lane135 = state_.lane71 ^ state_.lane135;
state_.lane147 = state_.lane145 ^ state_.lane147;
state_.lane147 = state_.lane0 | state_.lane147;
state_.lane147 = state_.lane157 ^ state_.lane147;
state_.lane69 = state_.lane145 ^ state_.lane69;
state_.lane69 = state_.lane24 & state_.lane69;
state_.lane69 = state_.lane70 ^ state_.lane69;
state_.lane65 = state_.lane69 ^ state_.lane65;
state_.lane115 = state_.lane37 & state_.lane115;
state_.lane115 = state_.lane131 ^ state_.lane115;
state_.lane75 = state_.lane115 ^ state_.lane75;
state_.lane118 = state_.lane37 & ~(state_.lane118);
state_.lane118 = state_.lane133 ^ state_.lane118;
state_.lane118 = state_.lane118 | state_.lane130;
state_.lane107 = state_.lane37 & ~(state_.lane107);
state_.lane107 = state_.lane114 ^ state_.lane107;
state_.lane107 = state_.lane107 & ~(state_.lane61);
state_.lane107 = state_.lane78 ^ state_.lane107;
state_.lane22 = state_.lane107 ^ state_.lane22;
// The updated lane22 selects among four pending values. Lane111, lane89, lane132 and lane161 are
// each combined with lane22 by AND or AND NOT, XORed with a partner, and accumulated into lane29,
// lane33, lane51 and lane55 respectively.
state_.lane111 = state_.lane22 & ~(state_.lane111);
state_.lane111 = state_.lane110 ^ state_.lane111;
state_.lane29 = state_.lane111 ^ state_.lane29;
state_.lane89 = state_.lane89 & state_.lane22;
state_.lane89 = state_.lane150 ^ state_.lane89;
state_.lane33 = state_.lane89 ^ state_.lane33;
state_.lane132 = state_.lane22 & ~(state_.lane132);
state_.lane132 = state_.lane138 ^ state_.lane132;
state_.lane51 = state_.lane132 ^ state_.lane51;
state_.lane161 = state_.lane22 & ~(state_.lane161);
state_.lane161 = state_.lane155 ^ state_.lane161;
state_.lane55 = state_.lane161 ^ state_.lane55;
state_.lane117 = state_.lane37 & ~(state_.lane117);
state_.lane117 = state_.lane142 ^ state_.lane117;
state_.lane118 = state_.lane117 ^ state_.lane118;
// Lane59 AND the new lane118, XOR lane75, is accumulated into lane62, which then masks or is ORed
// into a long run of lanes below. Those lanes are often also ANDed with lane38 and ORed with
// lane46, whose update comes only near the end.
state_.lane117 = state_.lane59 & state_.lane118;
state_.lane117 = state_.lane75 ^ state_.lane117;
state_.lane62 = state_.lane117 ^ state_.lane62;
state_.lane117 = state_.lane163 & ~(state_.lane62);
state_.lane117 = state_.lane66 ^ state_.lane117;
state_.lane117 = state_.lane38 & ~(state_.lane117);
state_.lane66 = state_.lane120 & ~(state_.lane62);
state_.lane66 = state_.lane136 ^ state_.lane66;
state_.lane97 = state_.lane97 & ~(state_.lane62);
state_.lane97 = state_.lane91 ^ state_.lane97;
state_.lane97 = state_.lane38 & ~(state_.lane97);
state_.lane87 = state_.lane87 & ~(state_.lane62);
state_.lane87 = state_.lane120 ^ state_.lane87;
state_.lane91 = state_.lane62 & ~(state_.lane119);
state_.lane91 = state_.lane121 ^ state_.lane91;
state_.lane151 = state_.lane151 & ~(state_.lane62);
state_.lane151 = state_.lane30 ^ state_.lane151;
state_.lane97 = state_.lane151 ^ state_.lane97;
state_.lane97 = state_.lane46 | state_.lane97;
state_.lane151 = state_.lane120 & ~(state_.lane62);
state_.lane151 = state_.lane163 ^ state_.lane151;
state_.lane151 = state_.lane38 & state_.lane151;
state_.lane141 = state_.lane62 | state_.lane141;
state_.lane141 = state_.lane77 ^ state_.lane141;
state_.lane151 = state_.lane141 ^ state_.lane151;
state_.lane97 = state_.lane151 ^ state_.lane97;
state_.lane11 = state_.lane97 ^ state_.lane11;
state_.lane65 = state_.lane65 & ~(state_.lane62);
state_.lane65 = state_.lane154 ^ state_.lane65;
state_.lane31 = state_.lane65 ^ state_.lane31;
// Lane31 has just been updated, and six lanes are derived from it and lane55. For lane31=1 and
// lane55=0: lane65 (OR) = 1, lane97 (lane31 AND NOT lane55) = 1, lane151 (AND) = 0, lane141
// (lane55 AND NOT lane31) = 0, lane77 = 1, lane136 (XOR) = 1, lane142 = 0.
state_.lane65 = state_.lane31 | state_.lane55;
state_.lane97 = state_.lane65 & ~(state_.lane55);
state_.lane151 = state_.lane55 & state_.lane31;
state_.lane141 = state_.lane55 & ~(state_.lane151);
state_.lane77 = state_.lane31 & ~(state_.lane55);
state_.lane136 = state_.lane31 ^ state_.lane55;
state_.lane142 = state_.lane55 & ~(state_.lane31);
state_.lane96 = state_.lane96 & ~(state_.lane62);
state_.lane96 = state_.lane108 ^ state_.lane96;
state_.lane108 = state_.lane62 | state_.lane164;
state_.lane108 = state_.lane126 ^ state_.lane108;
state_.lane108 = state_.lane38 & ~(state_.lane108);
state_.lane108 = state_.lane87 ^ state_.lane108;
state_.lane84 = state_.lane62 | state_.lane84;
state_.lane84 = state_.lane135 ^ state_.lane84;
// Lane130 is XORed in here with its entry value, since lane130 is updated only later, after
// lane113 has been recomputed from lane37.
state_.lane84 = state_.lane84 ^ state_.lane130;
state_.lane135 = state_.lane62 & ~(state_.lane0);
state_.lane135 = state_.lane163 ^ state_.lane135;
state_.lane135 = state_.lane38 & state_.lane135;
state_.lane135 = state_.lane91 ^ state_.lane135;
state_.lane135 = state_.lane46 | state_.lane135;
state_.lane135 = state_.lane108 ^ state_.lane135;
state_.lane9 = state_.lane135 ^ state_.lane9;
state_.lane159 = state_.lane159 & ~(state_.lane62);
state_.lane159 = state_.lane81 ^ state_.lane159;
state_.lane159 = state_.lane38 & ~(state_.lane159);
state_.lane159 = state_.lane66 ^ state_.lane159;
state_.lane106 = state_.lane62 | state_.lane106;
state_.lane106 = state_.lane119 ^ state_.lane106;
state_.lane117 = state_.lane106 ^ state_.lane117;
state_.lane79 = state_.lane62 & ~(state_.lane79);
state_.lane79 = state_.lane154 ^ state_.lane79;
state_.lane27 = state_.lane79 ^ state_.lane27;
state_.lane79 = state_.lane0 & ~(state_.lane62);
state_.lane79 = state_.lane143 ^ state_.lane79;
state_.lane79 = state_.lane38 & ~(state_.lane79);
state_.lane144 = state_.lane144 & ~(state_.lane62);
state_.lane144 = state_.lane147 ^ state_.lane144;
state_.lane41 = state_.lane144 ^ state_.lane41;
// After lane41 is updated, lane144, lane147, lane154, lane119 and lane66 all start as lane33 AND
// lane41, and lane143 and lane106 as lane33 AND NOT lane41. Lane106 then becomes lane41 XOR
// (lane33 AND NOT lane41), which equals lane41 OR lane33.
state_.lane144 = state_.lane33 & state_.lane41;
state_.lane147 = state_.lane33 & state_.lane41;
state_.lane143 = state_.lane33 & ~(state_.lane41);
state_.lane154 = state_.lane33 & state_.lane41;
state_.lane106 = state_.lane33 & ~(state_.lane41);
state_.lane106 = state_.lane41 ^ state_.lane106;
state_.lane119 = state_.lane33 & state_.lane41;
state_.lane66 = state_.lane33 & state_.lane41;
state_.lane120 = state_.lane62 | state_.lane120;
state_.lane120 = state_.lane92 ^ state_.lane120;
state_.lane79 = state_.lane120 ^ state_.lane79;
state_.lane79 = state_.lane79 & ~(state_.lane46);
state_.lane79 = state_.lane159 ^ state_.lane79;
state_.lane61 = state_.lane79 ^ state_.lane61;
// Lane79 takes lane61 XOR lane31, both already updated, and is later masked with NOT lane23 once
// lane23 has been updated.
state_.lane79 = state_.lane61 ^ state_.lane31;
state_.lane121 = state_.lane62 | state_.lane121;
state_.lane121 = state_.lane164 ^ state_.lane121;
state_.lane121 = state_.lane38 & ~(state_.lane121);
state_.lane121 = state_.lane96 ^ state_.lane121;
state_.lane121 = state_.lane46 | state_.lane121;
state_.lane121 = state_.lane117 ^ state_.lane121;
state_.lane121 = state_.lane121 ^ state_.lane59;
state_.lane118 = state_.lane118 | state_.lane59;
state_.lane118 = state_.lane75 ^ state_.lane118;
state_.lane52 = state_.lane118 ^ state_.lane52;
state_.lane118 = state_.lane28 | state_.lane52;
state_.lane118 = state_.lane36 & ~(state_.lane118);
state_.lane118 = state_.lane52 ^ state_.lane118;
state_.lane75 = state_.lane52 & ~(state_.lane28);
// Lane75 is lane52 AND NOT lane28, so lane52 AND NOT lane75 equals lane52 AND lane28. Lane164 is
// lane75 XOR (lane36 AND lane75), which is lane75 AND NOT lane36.
state_.lane117 = state_.lane52 & ~(state_.lane75);
state_.lane96 = state_.lane44 | state_.lane117;
state_.lane164 = state_.lane36 & state_.lane75;
state_.lane164 = state_.lane75 ^ state_.lane164;
state_.lane152 = state_.lane75 ^ state_.lane152;
state_.lane152 = state_.lane152 & ~(state_.lane44);
state_.lane152 = state_.lane123 ^ state_.lane152;
state_.lane152 = state_.lane6 & state_.lane152;
state_.lane159 = state_.lane36 & state_.lane75;
state_.lane129 = state_.lane75 ^ state_.lane129;
state_.lane152 = state_.lane129 ^ state_.lane152;
state_.lane152 = state_.lane152 & ~(state_.lane60);
state_.lane129 = state_.lane36 & ~(state_.lane52);
state_.lane102 = state_.lane52 ^ state_.lane102;
state_.lane102 = state_.lane102 & ~(state_.lane44);
// These three steps form a bitwise select: lane102 = lane52 XOR ((lane52 XOR old lane102) AND NOT
// lane44). Where lane44=0 the two lane52 terms cancel and the old lane102 remains; where lane44=1
// the masked term is 0 and lane52 is chosen. For example, lane52=1, old lane102=0 and lane44=1
// give 1.
state_.lane102 = state_.lane52 ^ state_.lane102;
state_.lane102 = state_.lane6 & state_.lane102;
state_.lane102 = state_.lane118 ^ state_.lane102;
state_.lane102 = state_.lane60 | state_.lane102;
state_.lane118 = state_.lane52 & ~(state_.lane44);
state_.lane118 = state_.lane164 ^ state_.lane118;
state_.lane118 = state_.lane6 & state_.lane118;
state_.lane118 = state_.lane112 ^ state_.lane118;
state_.lane118 = state_.lane60 | state_.lane118;
state_.lane112 = state_.lane28 & ~(state_.lane52);
state_.lane120 = state_.lane36 & ~(state_.lane112);
state_.lane120 = state_.lane52 ^ state_.lane120;
state_.lane120 = state_.lane44 | state_.lane120;
state_.lane120 = state_.lane159 ^ state_.lane120;
state_.lane120 = state_.lane6 & state_.lane120;
state_.lane159 = state_.lane36 & ~(state_.lane112);
state_.lane159 = state_.lane159 & ~(state_.lane44);
state_.lane92 = state_.lane112 & ~(state_.lane44);
state_.lane112 = state_.lane36 & state_.lane112;
state_.lane112 = state_.lane28 ^ state_.lane112;
state_.lane112 = state_.lane112 & state_.lane44;
state_.lane112 = state_.lane6 & ~(state_.lane112);
state_.lane81 = state_.lane28 & state_.lane52;
state_.lane135 = state_.lane36 & state_.lane81;
state_.lane135 = state_.lane52 ^ state_.lane135;
state_.lane135 = state_.lane135 & ~(state_.lane44);
state_.lane135 = state_.lane164 ^ state_.lane135;
state_.lane135 = state_.lane6 & ~(state_.lane135);
state_.lane81 = state_.lane81 ^ state_.lane36;
state_.lane81 = state_.lane81 & state_.lane44;
state_.lane81 = state_.lane123 ^ state_.lane81;
state_.lane81 = state_.lane6 & state_.lane81;
state_.lane123 = state_.lane28 ^ state_.lane52;
state_.lane164 = state_.lane36 & ~(state_.lane123);
state_.lane164 = state_.lane117 ^ state_.lane164;
state_.lane96 = state_.lane164 ^ state_.lane96;
state_.lane81 = state_.lane96 ^ state_.lane81;
state_.lane96 = state_.lane123 ^ state_.lane36;
// Lane164 holds lane28 XOR lane52 XOR lane36 XOR lane44, and after further XORs with lane112 and
// lane102 the result is accumulated into lane3.
state_.lane164 = state_.lane96 ^ state_.lane44;
state_.lane112 = state_.lane164 ^ state_.lane112;
state_.lane102 = state_.lane112 ^ state_.lane102;
state_.lane3 = state_.lane102 ^ state_.lane3;
state_.lane106 = state_.lane106 & ~(state_.lane3);
// Lane106 (lane41 OR lane33) is masked by the updated lane3, and lane102 is replaced by lane3 AND
// lane33, discarding the value that was just folded into lane3.
state_.lane102 = state_.lane3 & state_.lane33;
state_.lane129 = state_.lane123 ^ state_.lane129;
state_.lane159 = state_.lane129 ^ state_.lane159;
state_.lane135 = state_.lane159 ^ state_.lane135;
state_.lane118 = state_.lane135 ^ state_.lane118;
state_.lane5 = state_.lane118 ^ state_.lane5;
state_.lane118 = state_.lane5 ^ state_.lane51;
state_.lane135 = state_.lane5 | state_.lane51;
// Once lane5 is updated, (lane5 OR lane51) AND NOT lane51 reduces to lane5 AND NOT lane51, and
// lane51 AND NOT (lane51 AND lane5) reduces to lane51 AND NOT lane5.
state_.lane159 = state_.lane135 & ~(state_.lane51);
state_.lane129 = state_.lane5 & ~(state_.lane51);
state_.lane112 = state_.lane51 & state_.lane5;
state_.lane164 = state_.lane51 & ~(state_.lane112);
state_.lane117 = state_.lane36 & state_.lane123;
state_.lane117 = state_.lane75 ^ state_.lane117;
state_.lane92 = state_.lane117 ^ state_.lane92;
state_.lane117 = state_.lane6 & state_.lane92;
state_.lane117 = state_.lane92 ^ state_.lane117;
state_.lane117 = state_.lane60 | state_.lane117;
state_.lane117 = state_.lane81 ^ state_.lane117;
state_.lane23 = state_.lane117 ^ state_.lane23;
state_.lane79 = state_.lane79 & ~(state_.lane23);
state_.lane117 = state_.lane36 & ~(state_.lane123);
state_.lane117 = state_.lane123 ^ state_.lane117;
state_.lane117 = state_.lane44 | state_.lane117;
state_.lane117 = state_.lane96 ^ state_.lane117;
state_.lane120 = state_.lane117 ^ state_.lane120;
state_.lane152 = state_.lane120 ^ state_.lane152;
state_.lane17 = state_.lane152 ^ state_.lane17;
state_.lane127 = state_.lane37 & ~(state_.lane127);
state_.lane127 = state_.lane82 ^ state_.lane127;
state_.lane125 = state_.lane127 ^ state_.lane125;
state_.lane4 = state_.lane125 ^ state_.lane4;
state_.lane149 = state_.lane4 | state_.lane149;
state_.lane149 = state_.lane153 ^ state_.lane149;
state_.lane149 = state_.lane12 & ~(state_.lane149);
state_.lane153 = state_.lane26 & state_.lane4;
// Lane153 is lane26 AND lane4, so lane4 AND NOT lane153 equals lane4 AND NOT lane26. Lane73 and
// lane99 are combined with the values set in the lane26 block near the top, so those values must
// still be intact here.
state_.lane125 = state_.lane4 & ~(state_.lane153);
state_.lane127 = state_.lane42 | state_.lane125;
state_.lane127 = state_.lane153 ^ state_.lane127;
state_.lane82 = state_.lane58 | state_.lane127;
state_.lane152 = state_.lane58 | state_.lane125;
state_.lane73 = state_.lane125 ^ state_.lane73;
state_.lane125 = state_.lane125 ^ state_.lane42;
state_.lane120 = state_.lane42 | state_.lane153;
state_.lane120 = state_.lane4 ^ state_.lane120;
state_.lane99 = state_.lane153 ^ state_.lane99;
state_.lane99 = state_.lane58 | state_.lane99;
state_.lane99 = state_.lane120 ^ state_.lane99;
state_.lane120 = state_.lane42 | state_.lane153;
state_.lane120 = state_.lane153 ^ state_.lane120;
state_.lane120 = state_.lane58 | state_.lane120;
state_.lane117 = state_.lane42 | state_.lane153;
state_.lane96 = state_.lane101 & state_.lane4;
state_.lane96 = state_.lane158 ^ state_.lane96;
state_.lane96 = state_.lane12 & ~(state_.lane96);
state_.lane123 = state_.lane4 & ~(state_.lane42);
state_.lane81 = state_.lane58 | state_.lane123;
state_.lane81 = state_.lane125 ^ state_.lane81;
state_.lane101 = state_.lane101 & ~(state_.lane4);
state_.lane101 = state_.lane137 ^ state_.lane101;
state_.lane149 = state_.lane101 ^ state_.lane149;
state_.lane158 = state_.lane4 | state_.lane158;
state_.lane158 = state_.lane116 ^ state_.lane158;
state_.lane116 = state_.lane26 & ~(state_.lane4);
state_.lane103 = state_.lane4 | state_.lane103;
state_.lane103 = state_.lane146 ^ state_.lane103;
state_.lane96 = state_.lane103 ^ state_.lane96;
state_.lane134 = state_.lane134 & state_.lane4;
state_.lane134 = state_.lane137 ^ state_.lane134;
// Lane137 is replaced by lane26 XOR lane4 only after its earlier value has fed lane101 and
// lane134, which both read it in the steps just above.
state_.lane137 = state_.lane26 ^ state_.lane4;
state_.lane117 = state_.lane137 ^ state_.lane117;
state_.lane117 = state_.lane117 & ~(state_.lane58);
state_.lane103 = state_.lane137 & ~(state_.lane42);
state_.lane101 = state_.lane42 | state_.lane137;
state_.lane101 = state_.lane116 ^ state_.lane101;
state_.lane72 = state_.lane101 ^ state_.lane72;
state_.lane101 = state_.lane137 & ~(state_.lane42);
state_.lane101 = state_.lane26 ^ state_.lane101;
state_.lane98 = state_.lane98 & ~(state_.lane4);
state_.lane98 = state_.lane146 ^ state_.lane98;
state_.lane98 = state_.lane12 & state_.lane98;
state_.lane98 = state_.lane158 ^ state_.lane98;
state_.lane158 = state_.lane58 & ~(state_.lane98);
state_.lane158 = state_.lane149 ^ state_.lane158;
// Lane63 is updated here from the lane98 and lane149 pair, and lane53 from the same pair with the
// opposite lane58 mask. Every earlier read of lane63 used its entry value; from here on the new
// value is used.
state_.lane63 = state_.lane158 ^ state_.lane63;
state_.lane98 = state_.lane98 & ~(state_.lane58);
state_.lane98 = state_.lane149 ^ state_.lane98;
state_.lane53 = state_.lane98 ^ state_.lane53;
state_.lane98 = state_.lane53 | state_.lane29;
state_.lane149 = state_.lane53 | state_.lane29;
state_.lane158 = state_.lane53 | state_.lane29;
// Lane29 XOR (lane53 OR lane29) reduces to lane53 AND NOT lane29, while lane98 and lane149 keep
// the plain OR of the two lanes.
state_.lane158 = state_.lane29 ^ state_.lane158;
state_.lane146 = state_.lane29 ^ state_.lane53;
state_.lane100 = state_.lane100 & ~(state_.lane4);
state_.lane100 = state_.lane162 ^ state_.lane100;
state_.lane100 = state_.lane12 & state_.lane100;
state_.lane100 = state_.lane134 ^ state_.lane100;
state_.lane134 = state_.lane58 | state_.lane100;
state_.lane134 = state_.lane96 ^ state_.lane134;
state_.lane35 = state_.lane134 ^ state_.lane35;
state_.lane134 = state_.lane3 & ~(state_.lane35);
// Once lane35 is updated, lane3 AND NOT (lane3 AND NOT lane35) reduces to lane3 AND lane35, and
// lane3 OR (lane35 AND NOT lane3) reduces to lane3 OR lane35. Example: lane3=0 and lane35=1 give
// lane162=0 and lane92=1.
state_.lane162 = state_.lane3 & ~(state_.lane134);
state_.lane116 = state_.lane35 & state_.lane3;
state_.lane125 = state_.lane35 & ~(state_.lane3);
state_.lane92 = state_.lane3 | state_.lane125;
state_.lane75 = state_.lane125 & state_.lane11;
state_.lane108 = state_.lane125 & state_.lane11;
state_.lane91 = state_.lane35 ^ state_.lane3;
state_.lane163 = state_.lane35 | state_.lane3;
state_.lane87 = state_.lane11 & ~(state_.lane163);
state_.lane126 = state_.lane11 & ~(state_.lane163);
state_.lane161 = state_.lane163 & state_.lane11;
state_.lane100 = state_.lane100 & state_.lane58;
state_.lane100 = state_.lane96 ^ state_.lane100;
state_.lane49 = state_.lane100 ^ state_.lane49;
state_.lane100 = state_.lane4 & ~(state_.lane42);
state_.lane100 = state_.lane137 ^ state_.lane100;
state_.lane120 = state_.lane100 ^ state_.lane120;
state_.lane100 = state_.lane4 & ~(state_.lane26);
state_.lane96 = state_.lane100 & ~(state_.lane42);
state_.lane96 = state_.lane153 ^ state_.lane96;
state_.lane155 = state_.lane100 & ~(state_.lane42);
// Lane100 XOR (lane100 AND NOT lane42) equals lane100 AND lane42. Lane100 is recomputed several
// times in this block, and each version is consumed before the next assignment.
state_.lane155 = state_.lane100 ^ state_.lane155;
state_.lane117 = state_.lane155 ^ state_.lane117;
state_.lane100 = state_.lane100 & ~(state_.lane42);
state_.lane100 = state_.lane137 ^ state_.lane100;
state_.lane82 = state_.lane100 ^ state_.lane82;
state_.lane100 = state_.lane4 & ~(state_.lane42);
state_.lane100 = state_.lane153 ^ state_.lane100;
state_.lane100 = state_.lane100 & ~(state_.lane58);
state_.lane153 = state_.lane4 | state_.lane26;
state_.lane100 = state_.lane153 ^ state_.lane100;
state_.lane137 = state_.lane153 & ~(state_.lane42);
state_.lane137 = state_.lane153 ^ state_.lane137;
state_.lane137 = state_.lane58 & state_.lane137;
state_.lane137 = state_.lane123 ^ state_.lane137;
state_.lane123 = state_.lane42 | state_.lane153;
state_.lane123 = state_.lane153 ^ state_.lane123;
state_.lane155 = state_.lane58 | state_.lane123;
state_.lane155 = state_.lane127 ^ state_.lane155;
state_.lane152 = state_.lane123 ^ state_.lane152;
state_.lane127 = state_.lane123 & state_.lane58;
state_.lane132 = state_.lane153 & ~(state_.lane4);
state_.lane85 = state_.lane132 ^ state_.lane85;
state_.lane127 = state_.lane132 ^ state_.lane127;
state_.lane132 = state_.lane58 | state_.lane132;
state_.lane132 = state_.lane123 ^ state_.lane132;
state_.lane103 = state_.lane153 ^ state_.lane103;
state_.lane103 = state_.lane58 | state_.lane103;
state_.lane103 = state_.lane73 ^ state_.lane103;
state_.lane93 = state_.lane37 & ~(state_.lane93);
state_.lane93 = state_.lane88 ^ state_.lane93;
state_.lane74 = state_.lane93 ^ state_.lane74;
state_.lane2 = state_.lane74 ^ state_.lane2;
state_.lane74 = state_.lane26 & ~(state_.lane2);
// Lane2 is updated, and lane2 XOR (lane26 AND NOT lane2) equals lane2 OR lane26: where lane2=1 the
// masked term is 0, and where lane2=0 the result is lane26.
state_.lane74 = state_.lane2 ^ state_.lane74;
state_.lane93 = state_.lane2 & ~(state_.lane40);
state_.lane88 = state_.lane2 ^ state_.lane40;
state_.lane73 = state_.lane2 & ~(state_.lane24);
state_.lane153 = state_.lane73 & ~(state_.lane40);
state_.lane122 = state_.lane73 ^ state_.lane122;
state_.lane122 = state_.lane32 & ~(state_.lane122);
state_.lane73 = state_.lane2 & ~(state_.lane10);
state_.lane123 = state_.lane40 | state_.lane2;
state_.lane138 = state_.lane24 & state_.lane2;
state_.lane89 = state_.lane138 & ~(state_.lane40);
state_.lane153 = state_.lane138 ^ state_.lane153;
state_.lane153 = state_.lane32 | state_.lane153;
state_.lane123 = state_.lane138 ^ state_.lane123;
state_.lane123 = state_.lane123 ^ state_.lane32;
state_.lane150 = state_.lane2 & ~(state_.lane138);
state_.lane111 = state_.lane40 | state_.lane150;
state_.lane110 = state_.lane111 & ~(state_.lane32);
state_.lane111 = state_.lane111 | state_.lane32;
state_.lane93 = state_.lane150 ^ state_.lane93;
state_.lane107 = state_.lane138 & ~(state_.lane32);
state_.lane78 = state_.lane2 & ~(state_.lane32);
state_.lane114 = state_.lane24 & ~(state_.lane2);
state_.lane115 = state_.lane114 & ~(state_.lane40);
state_.lane131 = state_.lane114 & ~(state_.lane40);
state_.lane131 = state_.lane2 ^ state_.lane131;
state_.lane131 = state_.lane32 & state_.lane131;
state_.lane131 = state_.lane150 ^ state_.lane131;
state_.lane95 = state_.lane114 ^ state_.lane95;
state_.lane95 = state_.lane95 & ~(state_.lane32);
// Lane114 is reused several times as lane24 OR lane2, then lane40 OR that value, then ORed with
// lane32. Lane115, lane122 and lane107 must read each version before it is replaced.
state_.lane114 = state_.lane24 | state_.lane2;
state_.lane115 = state_.lane114 ^ state_.lane115;
state_.lane78 = state_.lane115 ^ state_.lane78;
state_.lane115 = state_.lane40 | state_.lane114;
state_.lane115 = state_.lane138 ^ state_.lane115;
state_.lane115 = state_.lane115 | state_.lane32;
state_.lane115 = state_.lane114 ^ state_.lane115;
state_.lane114 = state_.lane40 | state_.lane114;
state_.lane122 = state_.lane114 ^ state_.lane122;
state_.lane107 = state_.lane114 ^ state_.lane107;
state_.lane114 = state_.lane114 | state_.lane32;
state_.lane138 = state_.lane2 & ~(state_.lane40);
state_.lane69 = state_.lane138 & ~(state_.lane32);
state_.lane69 = state_.lane88 ^ state_.lane69;
state_.lane88 = state_.lane24 ^ state_.lane2;
state_.lane70 = state_.lane40 | state_.lane88;
state_.lane70 = state_.lane70 | state_.lane32;
state_.lane145 = state_.lane40 | state_.lane88;
state_.lane145 = state_.lane2 ^ state_.lane145;
state_.lane70 = state_.lane145 ^ state_.lane70;
state_.lane13 = state_.lane88 ^ state_.lane13;
state_.lane114 = state_.lane13 ^ state_.lane114;
state_.lane13 = state_.lane88 & ~(state_.lane40);
state_.lane13 = state_.lane32 & state_.lane13;
state_.lane13 = state_.lane138 ^ state_.lane13;
state_.lane67 = state_.lane88 ^ state_.lane67;
state_.lane95 = state_.lane67 ^ state_.lane95;
state_.lane89 = state_.lane88 ^ state_.lane89;
state_.lane153 = state_.lane89 ^ state_.lane153;
state_.lane88 = state_.lane88 ^ state_.lane40;
state_.lane110 = state_.lane88 ^ state_.lane110;
state_.lane113 = state_.lane113 & ~(state_.lane37);
state_.lane113 = state_.lane133 ^ state_.lane113;
// Lane130 is updated only now, so every use of lane130 above saw its entry value. The new value,
// ANDed with lane59 and XORed with lane18, is accumulated into lane34.
state_.lane130 = state_.lane113 & ~(state_.lane130);
state_.lane130 = state_.lane140 ^ state_.lane130;
state_.lane140 = state_.lane59 & state_.lane130;
state_.lane140 = state_.lane18 ^ state_.lane140;
state_.lane34 = state_.lane140 ^ state_.lane34;
state_.lane103 = state_.lane34 | state_.lane103;
state_.lane103 = state_.lane85 ^ state_.lane103;
state_.lane132 = state_.lane132 & ~(state_.lane34);
state_.lane132 = state_.lane127 ^ state_.lane132;
state_.lane132 = state_.lane50 & ~(state_.lane132);
state_.lane127 = state_.lane26 & state_.lane34;
state_.lane85 = state_.lane127 & ~(state_.lane10);
state_.lane140 = state_.lane34 | state_.lane2;
state_.lane113 = state_.lane140 | state_.lane10;
state_.lane133 = state_.lane140 & ~(state_.lane2);
state_.lane88 = state_.lane26 & ~(state_.lane133);
state_.lane89 = state_.lane26 & ~(state_.lane133);
state_.lane133 = state_.lane26 & ~(state_.lane133);
state_.lane133 = state_.lane2 ^ state_.lane133;
state_.lane133 = state_.lane133 & ~(state_.lane10);
state_.lane67 = state_.lane26 & ~(state_.lane140);
state_.lane67 = state_.lane10 | state_.lane67;
state_.lane138 = state_.lane2 & state_.lane34;
state_.lane89 = state_.lane138 ^ state_.lane89;
state_.lane145 = state_.lane89 & ~(state_.lane10);
// With lane138 = lane2 AND lane34, lane2 AND NOT lane138 equals lane2 AND NOT lane34, and lane138
// XOR (lane26 AND lane138) equals lane138 AND NOT lane26.
state_.lane157 = state_.lane2 & ~(state_.lane138);
state_.lane71 = state_.lane26 & state_.lane138;
state_.lane71 = state_.lane138 ^ state_.lane71;
state_.lane113 = state_.lane71 ^ state_.lane113;
state_.lane152 = state_.lane152 & ~(state_.lane34);
state_.lane152 = state_.lane81 ^ state_.lane152;
state_.lane152 = state_.lane50 & ~(state_.lane152);
state_.lane152 = state_.lane103 ^ state_.lane152;
state_.lane47 = state_.lane152 ^ state_.lane47;
// Lane47 has just been updated, and lane152 becomes lane47 AND lane65, where lane65 is lane31 OR
// lane55 from the earlier block.
state_.lane152 = state_.lane47 & state_.lane65;
state_.lane101 = state_.lane101 & ~(state_.lane34);
state_.lane101 = state_.lane137 ^ state_.lane101;
state_.lane101 = state_.lane50 & ~(state_.lane101);
state_.lane137 = state_.lane34 & ~(state_.lane2);
state_.lane103 = state_.lane26 & state_.lane137;
state_.lane103 = state_.lane138 ^ state_.lane103;
state_.lane85 = state_.lane103 ^ state_.lane85;
state_.lane85 = state_.lane86 & state_.lane85;
state_.lane85 = state_.lane113 ^ state_.lane85;
state_.lane85 = state_.lane85 & ~(state_.lane105);
state_.lane103 = state_.lane86 & state_.lane103;
state_.lane113 = state_.lane26 & state_.lane137;
state_.lane113 = state_.lane140 ^ state_.lane113;
state_.lane113 = state_.lane113 | state_.lane10;
state_.lane113 = state_.lane74 ^ state_.lane113;
state_.lane113 = state_.lane86 & ~(state_.lane113);
state_.lane96 = state_.lane34 | state_.lane96;
state_.lane96 = state_.lane120 ^ state_.lane96;
state_.lane101 = state_.lane96 ^ state_.lane101;
state_.lane21 = state_.lane101 ^ state_.lane21;
state_.lane101 = state_.lane5 ^ state_.lane21;
state_.lane96 = state_.lane29 & ~(state_.lane101);
state_.lane101 = state_.lane29 & ~(state_.lane101);
state_.lane120 = state_.lane21 & ~(state_.lane5);
// After lane21 is updated, lane101 and lane96 both get lane29 AND NOT (lane5 XOR lane21), and
// lane5 XOR (lane21 AND NOT lane5) reduces to lane5 OR lane21.
state_.lane120 = state_.lane5 ^ state_.lane120;
state_.lane74 = state_.lane26 & ~(state_.lane34);
state_.lane74 = state_.lane138 ^ state_.lane74;
state_.lane145 = state_.lane74 ^ state_.lane145;
state_.lane145 = state_.lane86 & ~(state_.lane145);
state_.lane74 = state_.lane26 & ~(state_.lane34);
state_.lane74 = state_.lane2 ^ state_.lane74;
state_.lane74 = state_.lane74 & ~(state_.lane10);
state_.lane74 = state_.lane89 ^ state_.lane74;
state_.lane74 = state_.lane86 & state_.lane74;
state_.lane89 = state_.lane2 & ~(state_.lane34);
state_.lane138 = state_.lane26 & state_.lane89;
state_.lane138 = state_.lane34 ^ state_.lane138;
state_.lane138 = state_.lane138 | state_.lane10;
state_.lane140 = state_.lane89 ^ state_.lane26;
state_.lane81 = state_.lane10 & state_.lane140;
state_.lane81 = state_.lane127 ^ state_.lane81;
state_.lane81 = state_.lane86 & state_.lane81;
state_.lane127 = state_.lane140 & ~(state_.lane10);
state_.lane73 = state_.lane140 ^ state_.lane73;
state_.lane74 = state_.lane73 ^ state_.lane74;
state_.lane74 = state_.lane74 & ~(state_.lane105);
state_.lane89 = state_.lane26 & state_.lane89;
state_.lane138 = state_.lane89 ^ state_.lane138;
state_.lane138 = state_.lane86 & state_.lane138;
state_.lane89 = state_.lane34 ^ state_.lane2;
state_.lane73 = state_.lane26 & ~(state_.lane89);
state_.lane73 = state_.lane137 ^ state_.lane73;
state_.lane73 = state_.lane10 & state_.lane73;
state_.lane73 = state_.lane71 ^ state_.lane73;
state_.lane73 = state_.lane86 & ~(state_.lane73);
state_.lane127 = state_.lane89 ^ state_.lane127;
state_.lane81 = state_.lane127 ^ state_.lane81;
state_.lane81 = state_.lane81 | state_.lane105;
state_.lane127 = state_.lane89 ^ state_.lane10;
state_.lane145 = state_.lane127 ^ state_.lane145;
state_.lane74 = state_.lane145 ^ state_.lane74;
// Lane39 is updated here, and the following block combines it with lane31, lane47, lane61, lane63
// and lane23. Every read of lane39 before this point used its entry value.
state_.lane39 = state_.lane74 ^ state_.lane39;
state_.lane74 = state_.lane39 | state_.lane31;
state_.lane74 = state_.lane74 & ~(state_.lane47);
state_.lane145 = state_.lane31 & ~(state_.lane39);
state_.lane152 = state_.lane145 ^ state_.lane152;
state_.lane152 = state_.lane63 & ~(state_.lane152);
state_.lane145 = state_.lane39 | state_.lane31;
state_.lane145 = state_.lane65 ^ state_.lane145;
state_.lane127 = state_.lane145 & state_.lane47;
state_.lane145 = state_.lane145 & state_.lane47;
state_.lane71 = state_.lane39 | state_.lane31;
state_.lane71 = state_.lane151 ^ state_.lane71;
state_.lane137 = state_.lane47 & ~(state_.lane71);
state_.lane136 = state_.lane39 | state_.lane136;
state_.lane136 = state_.lane31 ^ state_.lane136;
state_.lane128 = state_.lane61 & ~(state_.lane39);
// Lane61 XOR (lane61 AND NOT lane39) equals lane61 AND lane39, and lane61 XOR (lane39 OR lane61),
// a few steps later, equals lane39 AND NOT lane61.
state_.lane128 = state_.lane61 ^ state_.lane128;
state_.lane160 = state_.lane128 & ~(state_.lane31);
state_.lane94 = state_.lane128 & ~(state_.lane23);
state_.lane68 = state_.lane65 & ~(state_.lane39);
state_.lane68 = state_.lane97 ^ state_.lane68;
state_.lane145 = state_.lane68 ^ state_.lane145;
state_.lane145 = state_.lane63 & ~(state_.lane145);
state_.lane68 = state_.lane39 | state_.lane61;
state_.lane68 = state_.lane61 ^ state_.lane68;
state_.lane76 = state_.lane68 & state_.lane31;
state_.lane68 = state_.lane68 & state_.lane31;
state_.lane64 = state_.lane39 | state_.lane141;
state_.lane80 = state_.lane47 | state_.lane64;
state_.lane80 = state_.lane71 ^ state_.lane80;
state_.lane152 = state_.lane80 ^ state_.lane152;
state_.lane127 = state_.lane64 ^ state_.lane127;
state_.lane127 = state_.lane63 & ~(state_.lane127);
state_.lane141 = state_.lane39 | state_.lane141;
state_.lane141 = state_.lane65 ^ state_.lane141;
state_.lane137 = state_.lane141 ^ state_.lane137;
state_.lane64 = state_.lane31 & ~(state_.lane39);
state_.lane64 = state_.lane142 ^ state_.lane64;
state_.lane64 = state_.lane64 & ~(state_.lane47);
state_.lane64 = state_.lane141 ^ state_.lane64;
state_.lane64 = state_.lane63 & state_.lane64;
state_.lane80 = state_.lane77 & ~(state_.lane39);
state_.lane80 = state_.lane55 ^ state_.lane80;
state_.lane74 = state_.lane80 ^ state_.lane74;
state_.lane145 = state_.lane74 ^ state_.lane145;
state_.lane74 = state_.lane77 & ~(state_.lane39);
state_.lane71 = state_.lane39 | state_.lane61;
state_.lane71 = state_.lane31 & ~(state_.lane71);
state_.lane71 = state_.lane23 | state_.lane71;
state_.lane124 = state_.lane39 | state_.lane65;
state_.lane56 = state_.lane39 | state_.lane97;
state_.lane56 = state_.lane151 ^ state_.lane56;
state_.lane56 = state_.lane47 & ~(state_.lane56);
state_.lane56 = state_.lane124 ^ state_.lane56;
state_.lane64 = state_.lane56 ^ state_.lane64;
state_.lane65 = state_.lane65 ^ state_.lane39;
state_.lane65 = state_.lane65 & state_.lane47;
state_.lane56 = state_.lane39 | state_.lane97;
// Lane97 XOR (lane39 OR lane97) equals lane39 AND NOT lane97. With lane39=1 and lane97=0 the OR is
// 1 and the result is 1; with lane97=1 the result is 0.
state_.lane56 = state_.lane97 ^ state_.lane56;
state_.lane65 = state_.lane56 ^ state_.lane65;
state_.lane65 = state_.lane63 & state_.lane65;
state_.lane124 = state_.lane56 & ~(state_.lane47);
state_.lane124 = state_.lane141 ^ state_.lane124;
state_.lane127 = state_.lane124 ^ state_.lane127;
state_.lane77 = state_.lane77 & ~(state_.lane39);
state_.lane77 = state_.lane151 ^ state_.lane77;
state_.lane151 = state_.lane47 & ~(state_.lane77);
state_.lane151 = state_.lane136 ^ state_.lane151;
state_.lane136 = state_.lane39 | state_.lane55;
state_.lane136 = state_.lane47 & ~(state_.lane136);
state_.lane136 = state_.lane80 ^ state_.lane136;
state_.lane65 = state_.lane136 ^ state_.lane65;
state_.lane136 = state_.lane39 | state_.lane61;
state_.lane80 = state_.lane47 & ~(state_.lane39);
state_.lane80 = state_.lane74 ^ state_.lane80;
state_.lane80 = state_.lane63 & ~(state_.lane80);
state_.lane80 = state_.lane151 ^ state_.lane80;
state_.lane151 = state_.lane61 ^ state_.lane39;
state_.lane160 = state_.lane151 ^ state_.lane160;
state_.lane160 = state_.lane23 | state_.lane160;
state_.lane97 = state_.lane97 ^ state_.lane39;
state_.lane97 = state_.lane97 & state_.lane47;
state_.lane97 = state_.lane56 ^ state_.lane97;
state_.lane97 = state_.lane63 & ~(state_.lane97);
state_.lane97 = state_.lane137 ^ state_.lane97;
state_.lane137 = state_.lane142 ^ state_.lane39;
state_.lane137 = state_.lane47 & ~(state_.lane137);
state_.lane137 = state_.lane77 ^ state_.lane137;
state_.lane137 = state_.lane63 & state_.lane137;
state_.lane142 = state_.lane142 & ~(state_.lane39);
state_.lane142 = state_.lane31 ^ state_.lane142;
state_.lane142 = state_.lane47 & ~(state_.lane142);
state_.lane137 = state_.lane142 ^ state_.lane137;
state_.lane142 = state_.lane61 & ~(state_.lane39);
state_.lane142 = state_.lane31 | state_.lane142;
state_.lane142 = state_.lane151 ^ state_.lane142;
state_.lane142 = state_.lane23 | state_.lane142;
state_.lane88 = state_.lane89 ^ state_.lane88;
state_.lane67 = state_.lane88 ^ state_.lane67;
state_.lane113 = state_.lane67 ^ state_.lane113;
state_.lane67 = state_.lane10 & state_.lane89;
state_.lane67 = state_.lane140 ^ state_.lane67;
state_.lane138 = state_.lane67 ^ state_.lane138;
state_.lane81 = state_.lane138 ^ state_.lane81;
// Lane43 is updated, and the following block combines it with lane5, lane51, lane121, lane35 and
// lane27, finally accumulating into lane46, lane6 and lane20.
state_.lane43 = state_.lane81 ^ state_.lane43;
state_.lane81 = state_.lane135 & ~(state_.lane43);
state_.lane138 = state_.lane135 & ~(state_.lane43);
state_.lane138 = state_.lane159 ^ state_.lane138;
state_.lane67 = state_.lane121 & state_.lane138;
state_.lane140 = state_.lane112 & ~(state_.lane43);
state_.lane140 = state_.lane121 & state_.lane140;
state_.lane88 = state_.lane129 & ~(state_.lane43);
state_.lane88 = state_.lane164 ^ state_.lane88;
state_.lane88 = state_.lane35 & ~(state_.lane88);
state_.lane77 = state_.lane43 | state_.lane5;
state_.lane77 = state_.lane51 ^ state_.lane77;
state_.lane77 = state_.lane121 & state_.lane77;
state_.lane56 = state_.lane5 & ~(state_.lane43);
state_.lane56 = state_.lane51 ^ state_.lane56;
state_.lane74 = state_.lane5 & ~(state_.lane43);
state_.lane74 = state_.lane135 ^ state_.lane74;
state_.lane74 = state_.lane121 & state_.lane74;
state_.lane124 = state_.lane5 & ~(state_.lane43);
state_.lane124 = state_.lane159 ^ state_.lane124;
state_.lane74 = state_.lane124 ^ state_.lane74;
state_.lane74 = state_.lane35 & ~(state_.lane74);
state_.lane124 = state_.lane43 | state_.lane112;
state_.lane141 = state_.lane121 & ~(state_.lane124);
state_.lane104 = state_.lane129 ^ state_.lane43;
state_.lane140 = state_.lane104 ^ state_.lane140;
state_.lane104 = state_.lane135 & ~(state_.lane43);
state_.lane104 = state_.lane5 ^ state_.lane104;
state_.lane104 = state_.lane104 | state_.lane121;
state_.lane104 = state_.lane56 ^ state_.lane104;
state_.lane139 = state_.lane118 ^ state_.lane43;
state_.lane139 = state_.lane121 & state_.lane139;
state_.lane139 = state_.lane81 ^ state_.lane139;
state_.lane139 = state_.lane35 & ~(state_.lane139);
state_.lane139 = state_.lane104 ^ state_.lane139;
state_.lane104 = state_.lane43 | state_.lane118;
state_.lane104 = state_.lane121 & state_.lane104;
state_.lane104 = state_.lane138 ^ state_.lane104;
state_.lane88 = state_.lane104 ^ state_.lane88;
state_.lane104 = state_.lane5 & ~(state_.lane43);
state_.lane104 = state_.lane118 ^ state_.lane104;
state_.lane104 = state_.lane121 & ~(state_.lane104);
state_.lane129 = state_.lane129 & ~(state_.lane43);
state_.lane129 = state_.lane135 ^ state_.lane129;
state_.lane135 = state_.lane43 | state_.lane5;
state_.lane135 = state_.lane112 ^ state_.lane135;
state_.lane135 = state_.lane135 | state_.lane121;
state_.lane135 = state_.lane124 ^ state_.lane135;
state_.lane135 = state_.lane35 & state_.lane135;
state_.lane135 = state_.lane140 ^ state_.lane135;
state_.lane135 = state_.lane27 & ~(state_.lane135);
state_.lane159 = state_.lane43 | state_.lane159;
state_.lane159 = state_.lane112 ^ state_.lane159;
state_.lane67 = state_.lane159 ^ state_.lane67;
state_.lane159 = state_.lane164 ^ state_.lane43;
state_.lane140 = state_.lane121 & state_.lane159;
state_.lane140 = state_.lane56 ^ state_.lane140;
state_.lane56 = state_.lane159 ^ state_.lane121;
state_.lane74 = state_.lane56 ^ state_.lane74;
state_.lane135 = state_.lane74 ^ state_.lane135;
state_.lane135 = state_.lane135 ^ state_.lane86;
state_.lane159 = state_.lane121 & ~(state_.lane159);
state_.lane159 = state_.lane129 ^ state_.lane159;
state_.lane159 = state_.lane35 & state_.lane159;
state_.lane159 = state_.lane164 ^ state_.lane159;
state_.lane159 = state_.lane27 & ~(state_.lane159);
state_.lane164 = state_.lane5 & ~(state_.lane43);
// Lane5 XOR (lane5 AND NOT lane43) equals lane5 AND lane43. Lane164 is replaced only after every
// read of its previous value (lane51 AND NOT lane5) is done.
state_.lane164 = state_.lane5 ^ state_.lane164;
state_.lane104 = state_.lane164 ^ state_.lane104;
state_.lane104 = state_.lane35 & ~(state_.lane104);
state_.lane104 = state_.lane67 ^ state_.lane104;
state_.lane159 = state_.lane104 ^ state_.lane159;
state_.lane46 = state_.lane159 ^ state_.lane46;
state_.lane159 = state_.lane43 | state_.lane51;
state_.lane159 = state_.lane112 ^ state_.lane159;
state_.lane77 = state_.lane159 ^ state_.lane77;
state_.lane77 = state_.lane35 & ~(state_.lane77);
state_.lane77 = state_.lane140 ^ state_.lane77;
state_.lane77 = state_.lane77 & state_.lane27;
state_.lane77 = state_.lane139 ^ state_.lane77;
state_.lane6 = state_.lane77 ^ state_.lane6;
state_.lane77 = state_.lane43 | state_.lane5;
state_.lane141 = state_.lane77 ^ state_.lane141;
state_.lane118 = state_.lane118 & ~(state_.lane43);
state_.lane118 = state_.lane35 & state_.lane118;
state_.lane118 = state_.lane141 ^ state_.lane118;
state_.lane118 = state_.lane27 & state_.lane118;
state_.lane118 = state_.lane88 ^ state_.lane118;
state_.lane20 = state_.lane118 ^ state_.lane20;
state_.lane89 = state_.lane26 & state_.lane89;
state_.lane89 = state_.lane157 ^ state_.lane89;
state_.lane103 = state_.lane89 ^ state_.lane103;
state_.lane103 = state_.lane105 | state_.lane103;
state_.lane103 = state_.lane113 ^ state_.lane103;
state_.lane45 = state_.lane103 ^ state_.lane45;
state_.lane103 = state_.lane45 | state_.lane29;
state_.lane113 = state_.lane53 | state_.lane103;
// Lane113 reduces to (lane53 OR lane45) AND NOT lane29, lane89 to lane53 AND NOT lane45, and
// lane157 to lane45 AND NOT lane53. These values remain in the shared state when the method
// returns.
state_.lane113 = state_.lane29 ^ state_.lane113;
state_.lane89 = state_.lane53 | state_.lane45;
state_.lane89 = state_.lane45 ^ state_.lane89;
state_.lane157 = state_.lane45 & ~(state_.lane53);
	}

}
