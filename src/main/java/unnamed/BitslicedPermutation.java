/*
 * Runs one fixed sequence of bitwise AND, OR, XOR and NOT steps over the integral fields of a
 * shared BitsliceState. Because only bitwise operators are used, bit i of every value written
 * depends only on bit i of the operands, so each bit position is computed independently. The
 * constructor stores the state reference and transform does all of the work. Data moves only
 * through the state: a field read before its first write in transform brings in whatever was there
 * before the call, and every field written keeps its last value after return. Many fields are
 * reused as scratch for unrelated intermediate values, so the statement order alone defines the
 * result.
 */
package unnamed;

// Applies a fixed bitsliced boolean circuit to the shared state; the byte arrays are neither read nor written.
final class BitslicedPermutation implements BlockTransform {
	/**
	 * Keeps the reference, not a copy, so everything holding the same BitsliceState sees what
	 * transform writes. A null state is accepted here, but transform then throws NullPointerException
	 * at its first statement.
	 */
	BitslicedPermutation(BitsliceState state) {
		this.state = state;
		
	}
	
	/**
	 * The body has no branches or loops, so each call performs the same reads and writes in the
	 * same order whatever the bit values are. Fields read before any write here, such as slice95,
	 * slice91 and slice121 in the opening steps, supply values left by earlier calls or by other
	 * holders of the state, so the result of a call depends on that history.
	 */
	@Override
	public final void transform(byte[] input, byte[] output) {
		// These three steps compute slice91 = slice28 ^ ((slice95 ^ slice91) & ~slice121), reading
		// slice91's entry value once before replacing it. Per bit: where slice121 is 1 the AND
		// clears the middle term and the result equals slice28. Where slice121 is 0, with slice95
		// = 1, slice91 = 0 and slice28 = 1, the result is 1 ^ 1 = 0.
		state.slice91 = state.slice95 ^ state.slice91;
		state.slice91 = state.slice91 & ~state.slice121;
		state.slice91 = state.slice28 ^ state.slice91;
		// slice66 becomes slice177 ^ (slice123 & ~(slice91 ^ slice66)). It uses the slice91 just
		// computed and the entry values of slice66, slice123 and slice177. slice123 and slice177
		// are both overwritten a few steps below, so these steps must run before those writes.
		state.slice66 = state.slice91 ^ state.slice66;
		state.slice66 = state.slice123 & ~state.slice66;
		state.slice66 = state.slice177 ^ state.slice66;
		// slice46 is updated in place by XOR, so its entry value is folded in rather than lost.
		// Every step below that reads slice46 sees the updated value. slice66 can be reused on the
		// next step only because this line has already consumed it.
		state.slice46 = state.slice66 ^ state.slice46;
		state.slice66 = state.slice46 & ~state.slice164;
		// slice177, slice123, slice91 and slice28 are now overwritten with fresh combinations of
		// slice38, slice46 and slice164. Their earlier values were all consumed above, so moving
		// any of these writes higher would change what those earlier steps read.
		state.slice177 = state.slice38 & state.slice66;
		state.slice123 = state.slice38 & ~state.slice46;
		state.slice91 = state.slice38 & state.slice46;
		state.slice28 = state.slice46 & state.slice164;
		// slice28 holds slice46 & slice164, so slice164 & ~slice28 reduces to slice164 & ~slice46.
		// With slice164 = 1 and slice46 = 1, slice28 is 1 and the result is 0; with slice164 = 1
		// and slice46 = 0, the result is 1. The same value is computed again into slice99 further
		// down, since none of the inputs changes in between.
		state.slice95 = state.slice164 & ~state.slice28;
		// slice131 absorbs slice28 by XOR, keeping its entry value in the mix. The updated value
		// is read twice, into slice74 and slice85, before slice131 is rewritten as scratch.
		state.slice131 = state.slice28 ^ state.slice131;
		state.slice91 = state.slice28 ^ state.slice91;
		// slice33 must take slice76 & slice91 before the next step widens slice91 with an OR. If
		// the two were swapped, slice33 would become slice76 & (slice91 | slice76), which is just
		// slice76.
		state.slice33 = state.slice76 & state.slice91;
		state.slice91 = state.slice91 | state.slice76;
		// slice185 = (slice46 ^ (slice38 & slice28)) | slice76, with slice28 equal to slice46 &
		// slice164 here. A lane with slice46, slice38 and slice164 all 1 and slice76 = 0 gives 1 ^
		// 1 = 0, and any lane with slice76 = 1 gives 1.
		state.slice185 = state.slice38 & state.slice28;
		state.slice185 = state.slice46 ^ state.slice185;
		state.slice185 = state.slice185 | state.slice76;
		state.slice173 = state.slice28 ^ state.slice173;
		state.slice74 = state.slice76 & state.slice173;
		state.slice74 = state.slice131 ^ state.slice74;
		state.slice85 = state.slice173 | state.slice76;
		state.slice85 = state.slice131 ^ state.slice85;
		// slice58 = (slice173 ^ (slice76 & (slice46 ^ slice58))) & ~slice30. The final AND-NOT
		// clears every lane where slice30 is 1. This masking step recurs throughout the method,
		// with slice30, slice76, slice54, slice42 and other fields acting as the mask.
		state.slice58 = state.slice46 ^ state.slice58;
		state.slice58 = state.slice76 & state.slice58;
		state.slice58 = state.slice173 ^ state.slice58;
		state.slice58 = state.slice58 & ~state.slice30;
		// slice173 is reused with a new meaning, slice46 | slice164. Field names are storage
		// slots: one name can hold several unrelated intermediate values within a single call.
		// Before moving any read, check which write above it is the latest.
		state.slice173 = state.slice46 | state.slice164;
		state.slice131 = state.slice38 & ~state.slice173;
		state.slice131 = state.slice164 ^ state.slice131;
		state.slice131 = state.slice76 & state.slice131;
		// slice187 = slice95 ^ (slice38 & slice173), where slice95 is the slice164 & ~slice46
		// value from the opening steps and slice173 is slice46 | slice164.
		state.slice187 = state.slice38 & state.slice173;
		state.slice187 = state.slice95 ^ state.slice187;
		state.slice94 = state.slice76 | state.slice187;
		state.slice94 = state.slice119 ^ state.slice94;
		state.slice131 = state.slice187 ^ state.slice131;
		state.slice131 = state.slice131 & ~state.slice30;
		// slice38 & slice173 is computed again instead of being reused, because the earlier
		// product in slice187 was already XORed over. Neither operand has changed since, so the
		// value matches.
		state.slice187 = state.slice38 & state.slice173;
		// slice173 holds slice46 | slice164, so clearing the slice164 bits leaves slice46 &
		// ~slice164. A lane with slice46 = 1 and slice164 = 0 stays 1; a lane with slice46 = 1 and
		// slice164 = 1 becomes 0.
		state.slice173 = state.slice173 & ~state.slice164;
		state.slice187 = state.slice173 ^ state.slice187;
		state.slice187 = state.slice76 | state.slice187;
		state.slice119 = state.slice38 & ~state.slice173;
		state.slice119 = state.slice66 ^ state.slice119;
		state.slice119 = state.slice119 & ~state.slice76;
		state.slice99 = state.slice164 & ~state.slice46;
		state.slice6 = state.slice99 ^ state.slice6;
		state.slice73 = state.slice6 & ~state.slice76;
		state.slice73 = state.slice123 ^ state.slice73;
		state.slice73 = state.slice30 | state.slice73;
		state.slice73 = state.slice94 ^ state.slice73;
		// slice94 was folded into slice73 one step up, so it is free to be reused here for slice30
		// | (slice46 ^ (slice6 & ~slice76)).
		state.slice94 = state.slice6 & ~state.slice76;
		state.slice94 = state.slice46 ^ state.slice94;
		state.slice94 = state.slice30 | state.slice94;
		state.slice123 = state.slice38 & state.slice99;
		state.slice123 = state.slice173 ^ state.slice123;
		state.slice119 = state.slice123 ^ state.slice119;
		state.slice119 = state.slice30 | state.slice119;
		// slice173 takes its third meaning, slice46 ^ slice164. It keeps that value through this
		// chain and the slice165 chain below. slice38 & ~slice173 is recomputed into slice185,
		// slice187 and slice165 because each copy is then modified differently.
		state.slice173 = state.slice46 ^ state.slice164;
		state.slice177 = state.slice173 ^ state.slice177;
		state.slice185 = state.slice177 ^ state.slice185;
		state.slice58 = state.slice185 ^ state.slice58;
		state.slice185 = state.slice38 & ~state.slice173;
		state.slice185 = state.slice95 ^ state.slice185;
		state.slice187 = state.slice185 ^ state.slice187;
		state.slice119 = state.slice187 ^ state.slice119;
		state.slice187 = state.slice38 & ~state.slice173;
		state.slice187 = state.slice66 ^ state.slice187;
		state.slice187 = state.slice76 & state.slice187;
		state.slice187 = state.slice6 ^ state.slice187;
		state.slice187 = state.slice187 & ~state.slice30;
		state.slice187 = state.slice74 ^ state.slice187;
		// slice187 = slice54 & ~slice187 keeps only lanes where slice54 is 1 and the accumulated
		// slice187 is 0. slice54 gates slice74 the same way a few steps down, there as a plain
		// AND. slice54 is read with its entry value until its own update much later.
		state.slice187 = state.slice54 & ~state.slice187;
		state.slice74 = state.slice38 & state.slice173;
		state.slice74 = state.slice66 ^ state.slice74;
		state.slice74 = state.slice74 & ~state.slice76;
		state.slice74 = state.slice28 ^ state.slice74;
		state.slice74 = state.slice74 & ~state.slice30;
		state.slice74 = state.slice85 ^ state.slice74;
		state.slice74 = state.slice74 & state.slice54;
		state.slice74 = state.slice119 ^ state.slice74;
		// slice129 absorbs the finished slice74 and then selects for the block that follows.
		// slice143, slice49, slice60, slice128, slice150, slice65 and slice146 are each combined
		// with slice129 and XORed with a partner field, and several of them are also gated by
		// slice161.
		state.slice129 = state.slice74 ^ state.slice129;
		state.slice143 = state.slice143 & state.slice129;
		// slice52 contributes its entry value here and is overwritten on the very next step, so
		// these two lines cannot swap.
		state.slice143 = state.slice52 ^ state.slice143;
		state.slice52 = state.slice129 & state.slice126;
		state.slice52 = state.slice90 ^ state.slice52;
		state.slice49 = state.slice129 & state.slice49;
		state.slice49 = state.slice8 ^ state.slice49;
		state.slice49 = state.slice161 & state.slice49;
		state.slice60 = state.slice129 | state.slice60;
		state.slice60 = state.slice126 ^ state.slice60;
		state.slice49 = state.slice60 ^ state.slice49;
		// This completes slice49 = slice60 ^ (slice161 & (slice8 ^ (slice129 & slice49))) ^
		// slice38. slice60 therefore has to be rewritten only after this point.
		state.slice49 = state.slice49 ^ state.slice38;
		// From slice49 and slice64 this block stores the AND, both AND-NOT directions, the XOR and
		// the OR, plus slice14 & slice49. slice126 = slice64 & ~slice60 reduces to slice64 &
		// ~slice49, the same value stored into slice85 a few steps later; the two copies are then
		// modified separately.
		state.slice60 = state.slice49 & state.slice64;
		state.slice126 = state.slice64 & ~state.slice60;
		state.slice8 = state.slice49 & ~state.slice64;
		state.slice90 = state.slice14 & state.slice49;
		state.slice74 = state.slice49 ^ state.slice64;
		state.slice119 = state.slice64 | state.slice49;
		state.slice85 = state.slice64 & ~state.slice49;
		state.slice128 = state.slice129 & ~state.slice128;
		state.slice128 = state.slice3 ^ state.slice128;
		state.slice128 = state.slice161 & ~state.slice128;
		state.slice128 = state.slice143 ^ state.slice128;
		state.slice24 = state.slice128 ^ state.slice24;
		// slice128 is reused for ((slice24 | slice86) ^ slice86) & ~slice44, which equals slice24
		// & ~slice86 & ~slice44. A lane with slice24 = 1, slice86 = 0 and slice44 = 0 gives (1 ^
		// 0) & 1 = 1; with slice86 = 1 it gives 1 ^ 1 = 0.
		state.slice128 = state.slice24 | state.slice86;
		state.slice128 = state.slice86 ^ state.slice128;
		state.slice128 = state.slice128 & ~state.slice44;
		// The old slice143 was already consumed into slice128, so this line can overwrite it with
		// the complement of slice24. slice52, slice88, slice168 and other fields also receive
		// plain complements below, each after its earlier value has been read.
		state.slice143 = ~state.slice24;
		state.slice3 = state.slice86 & ~state.slice24;
		state.slice3 = state.slice44 | state.slice3;
		state.slice66 = state.slice86 ^ state.slice24;
		state.slice6 = state.slice66 & state.slice44;
		state.slice185 = state.slice24 | state.slice86;
		state.slice150 = state.slice150 & state.slice129;
		state.slice150 = state.slice168 ^ state.slice150;
		state.slice150 = state.slice161 & ~state.slice150;
		state.slice65 = state.slice129 & ~state.slice65;
		state.slice65 = state.slice17 ^ state.slice65;
		state.slice150 = state.slice65 ^ state.slice150;
		state.slice93 = state.slice150 ^ state.slice93;
		state.slice150 = state.slice93 & ~state.slice122;
		state.slice65 = state.slice93 & ~state.slice122;
		state.slice146 = state.slice146 & state.slice129;
		state.slice146 = state.slice165 ^ state.slice146;
		state.slice146 = state.slice161 & ~state.slice146;
		state.slice146 = state.slice52 ^ state.slice146;
		// slice42 absorbs slice146 and its complement goes into slice52. From here slice42 serves
		// as a selector or mask many times, in the slice26 block especially.
		state.slice42 = state.slice146 ^ state.slice42;
		state.slice146 = state.slice124 & ~state.slice42;
		state.slice52 = ~state.slice42;
		// slice165 rebuilds slice38 & ~slice173 while slice173 still holds slice46 ^ slice164. The
		// chain ends with slice187 XORed into slice121. This is the first of two in-place updates
		// to slice121, whose entry value was already read in the opening steps.
		state.slice165 = state.slice38 & ~state.slice173;
		state.slice165 = state.slice164 ^ state.slice165;
		state.slice165 = state.slice165 | state.slice76;
		state.slice165 = state.slice123 ^ state.slice165;
		state.slice131 = state.slice165 ^ state.slice131;
		state.slice187 = state.slice131 ^ state.slice187;
		state.slice121 = state.slice187 ^ state.slice121;
		// With slice121 updated, slice183, slice179, slice96, slice142, slice138, slice92 and
		// slice48 each mix it with their own or another field. Several pass through an AND with
		// slice97 and some through an OR with slice83, and the results converge into slice132.
		state.slice183 = state.slice183 & ~state.slice121;
		state.slice183 = state.slice179 ^ state.slice183;
		state.slice179 = state.slice121 | state.slice88;
		state.slice179 = state.slice125 ^ state.slice179;
		state.slice179 = state.slice97 & ~state.slice179;
		state.slice179 = state.slice0 ^ state.slice179;
		state.slice179 = state.slice179 | state.slice83;
		state.slice96 = state.slice96 & ~state.slice121;
		state.slice96 = state.slice138 ^ state.slice96;
		state.slice96 = state.slice97 & ~state.slice96;
		state.slice142 = state.slice121 & ~state.slice142;
		state.slice142 = state.slice163 ^ state.slice142;
		// slice138's entry value was read just above into slice96, so slice138 can now be reused
		// here.
		state.slice138 = state.slice88 & ~state.slice121;
		state.slice138 = state.slice163 ^ state.slice138;
		state.slice92 = state.slice121 | state.slice92;
		state.slice92 = state.slice180 ^ state.slice92;
		state.slice92 = state.slice97 & ~state.slice92;
		state.slice92 = state.slice142 ^ state.slice92;
		state.slice48 = state.slice121 | state.slice48;
		state.slice48 = state.slice43 ^ state.slice48;
		state.slice48 = state.slice48 & state.slice97;
		state.slice48 = state.slice138 ^ state.slice48;
		state.slice48 = state.slice48 | state.slice83;
		state.slice48 = state.slice92 ^ state.slice48;
		// slice132 absorbs slice48. The block down to the final slice60 write pairs slice132 with
		// slice49, slice60, slice64, slice85, slice119 and slice8 and gates with slice14. Each
		// result goes into a field whose earlier value has already been consumed.
		state.slice132 = state.slice48 ^ state.slice132;
		state.slice48 = state.slice132 & ~state.slice49;
		state.slice48 = state.slice85 ^ state.slice48;
		state.slice48 = state.slice14 & state.slice48;
		// This recomputes slice132 & ~slice49 because the copy in slice48 was changed on the step
		// in between.
		state.slice92 = state.slice132 & ~state.slice49;
		state.slice92 = state.slice49 ^ state.slice92;
		state.slice48 = state.slice92 ^ state.slice48;
		state.slice138 = state.slice132 & state.slice60;
		state.slice138 = state.slice74 ^ state.slice138;
		state.slice90 = state.slice138 ^ state.slice90;
		state.slice43 = state.slice132 & ~state.slice60;
		state.slice142 = state.slice43 & ~state.slice14;
		state.slice142 = state.slice138 ^ state.slice142;
		state.slice43 = state.slice14 | state.slice43;
		state.slice43 = state.slice92 ^ state.slice43;
		state.slice92 = state.slice132 & ~state.slice119;
		state.slice92 = state.slice119 ^ state.slice92;
		state.slice92 = state.slice92 | state.slice14;
		state.slice138 = state.slice132 & state.slice119;
		state.slice138 = state.slice8 ^ state.slice138;
		state.slice180 = state.slice132 & state.slice49;
		state.slice180 = state.slice74 ^ state.slice180;
		state.slice74 = state.slice132 & ~state.slice64;
		state.slice74 = state.slice64 ^ state.slice74;
		state.slice163 = state.slice132 & ~state.slice64;
		state.slice163 = state.slice163 & ~state.slice14;
		state.slice163 = state.slice74 ^ state.slice163;
		// slice132 & slice60 is taken again here and once more below into slice60 itself, each
		// time as a fresh starting value. slice60 still holds slice49 & slice64 throughout this
		// block.
		state.slice74 = state.slice132 & state.slice60;
		state.slice0 = state.slice132 & state.slice85;
		state.slice0 = state.slice64 ^ state.slice0;
		state.slice125 = state.slice132 & ~state.slice60;
		state.slice125 = state.slice85 ^ state.slice125;
		state.slice187 = state.slice132 & state.slice8;
		state.slice131 = state.slice132 & state.slice64;
		state.slice131 = state.slice8 ^ state.slice131;
		state.slice131 = state.slice131 & ~state.slice14;
		state.slice131 = state.slice180 ^ state.slice131;
		// slice180 becomes the three-way XOR slice49 ^ slice132 ^ slice14. A lane with all three
		// at 1 gives 1; a lane with exactly two at 1 gives 0.
		state.slice180 = state.slice49 ^ state.slice132;
		state.slice180 = state.slice180 ^ state.slice14;
		state.slice126 = state.slice126 ^ state.slice132;
		state.slice126 = state.slice14 & ~state.slice126;
		state.slice126 = state.slice74 ^ state.slice126;
		state.slice119 = state.slice132 & ~state.slice119;
		state.slice119 = state.slice14 | state.slice119;
		state.slice119 = state.slice0 ^ state.slice119;
		// slice60 is rewritten last in this block because every earlier step that needs slice49 &
		// slice64 reads it from slice60. Overwriting it sooner would change those results.
		state.slice60 = state.slice132 & state.slice60;
		state.slice60 = state.slice64 ^ state.slice60;
		state.slice60 = state.slice14 & state.slice60;
		state.slice60 = state.slice74 ^ state.slice60;
		// slice88 absorbs slice121 and is folded into slice96. It is then reused for three
		// different values, ending in ~slice164. slice164 has just absorbed slice88, so that
		// complement is taken of the updated field.
		state.slice88 = state.slice88 ^ state.slice121;
		state.slice96 = state.slice88 ^ state.slice96;
		state.slice88 = state.slice121 | state.slice181;
		state.slice88 = state.slice18 ^ state.slice88;
		state.slice141 = state.slice88 ^ state.slice141;
		state.slice141 = state.slice141 & ~state.slice83;
		state.slice88 = state.slice182 & ~state.slice121;
		state.slice88 = state.slice184 ^ state.slice88;
		state.slice164 = state.slice88 ^ state.slice164;
		state.slice88 = ~state.slice164;
		state.slice18 = state.slice87 & state.slice121;
		state.slice18 = state.slice57 ^ state.slice18;
		// slice34 absorbs slice18 and, with slice124, yields the AND, both AND-NOT forms, XOR, OR
		// and complement that the slice26 block reads. slice165 = slice124 & ~slice8 reduces to
		// slice124 & ~slice34, equal to slice0. slice177 = (slice34 | slice124) & ~slice124
		// reduces to slice34 & ~slice124, equal to slice18. With slice34 = 1 and slice124 = 1,
		// both give 0.
		state.slice34 = state.slice18 ^ state.slice34;
		state.slice18 = state.slice34 & ~state.slice124;
		state.slice0 = state.slice124 & ~state.slice34;
		state.slice8 = state.slice34 & state.slice124;
		state.slice165 = state.slice124 & ~state.slice8;
		state.slice123 = state.slice34 ^ state.slice124;
		state.slice17 = state.slice123 & state.slice42;
		state.slice168 = ~state.slice34;
		state.slice95 = state.slice34 | state.slice124;
		state.slice177 = state.slice95 & ~state.slice124;
		state.slice157 = state.slice121 | state.slice157;
		state.slice157 = state.slice114 ^ state.slice157;
		state.slice157 = state.slice157 & state.slice97;
		// slice182's entry value went into slice88 above and is read once more here before being
		// replaced. slice184 feeds both of those steps before its own rewrite two lines down.
		state.slice182 = state.slice121 & ~state.slice182;
		state.slice182 = state.slice184 ^ state.slice182;
		state.slice108 = state.slice182 ^ state.slice108;
		state.slice182 = state.slice108 & state.slice122;
		state.slice184 = state.slice108 & ~state.slice93;
		state.slice166 = state.slice121 | state.slice166;
		state.slice166 = state.slice162 ^ state.slice166;
		state.slice144 = state.slice166 ^ state.slice144;
		state.slice141 = state.slice144 ^ state.slice141;
		state.slice20 = state.slice141 ^ state.slice20;
		state.slice19 = state.slice19 & state.slice121;
		state.slice19 = state.slice181 ^ state.slice19;
		state.slice19 = state.slice97 & ~state.slice19;
		state.slice19 = state.slice183 ^ state.slice19;
		state.slice19 = state.slice19 & ~state.slice83;
		state.slice19 = state.slice96 ^ state.slice19;
		// slice135 absorbs the slice19 chain, and slice19 is immediately reused for slice135 &
		// slice24. slice135, together with slice26, then drives most of the work up to the slice2
		// block.
		state.slice135 = state.slice19 ^ state.slice135;
		state.slice19 = state.slice135 & state.slice24;
		state.slice162 = state.slice162 & ~state.slice121;
		state.slice162 = state.slice70 ^ state.slice162;
		state.slice157 = state.slice162 ^ state.slice157;
		state.slice179 = state.slice157 ^ state.slice179;
		// slice179 takes the finished chain and then slice46, which still holds its value from the
		// opening steps and is rewritten a few lines later. slice179 then supplies an OR and an
		// AND with slice44, and its complement.
		state.slice179 = state.slice179 ^ state.slice46;
		state.slice157 = state.slice179 | state.slice44;
		state.slice162 = state.slice179 & state.slice44;
		state.slice70 = ~state.slice179;
		state.slice87 = state.slice121 | state.slice87;
		state.slice87 = state.slice57 ^ state.slice87;
		state.slice149 = state.slice87 ^ state.slice149;
		state.slice87 = ~state.slice149;
		state.slice173 = state.slice38 & state.slice173;
		state.slice173 = state.slice99 ^ state.slice173;
		state.slice173 = state.slice76 & state.slice173;
		state.slice46 = state.slice38 & ~state.slice46;
		state.slice46 = state.slice28 ^ state.slice46;
		state.slice173 = state.slice46 ^ state.slice173;
		state.slice173 = state.slice30 | state.slice173;
		state.slice33 = state.slice46 ^ state.slice33;
		state.slice173 = state.slice33 ^ state.slice173;
		state.slice173 = state.slice54 & ~state.slice173;
		state.slice173 = state.slice58 ^ state.slice173;
		// slice9 absorbs the slice173 chain. The block down to the slice26 update builds from
		// slice9, slice89, slice112, slice115, slice134 and slice63. slice38 and slice76 are
		// overwritten in this block only because their opening-step values have all been read.
		state.slice9 = state.slice173 ^ state.slice9;
		state.slice173 = state.slice9 | state.slice89;
		state.slice58 = state.slice115 | state.slice173;
		state.slice58 = state.slice9 ^ state.slice58;
		state.slice33 = state.slice173 & state.slice112;
		state.slice173 = state.slice112 & ~state.slice173;
		state.slice173 = state.slice58 ^ state.slice173;
		// slice28 = slice89 & ~slice58, with slice58 = slice89 & ~slice9, reduces to slice89 &
		// slice9. A lane with slice89 = 1 and slice9 = 0 gives slice58 = 1 and slice28 = 0. The
		// same value is computed again into slice173 further down.
		state.slice58 = state.slice89 & ~state.slice9;
		state.slice28 = state.slice89 & ~state.slice58;
		state.slice133 = state.slice58 ^ state.slice133;
		state.slice133 = state.slice133 & ~state.slice112;
		state.slice133 = state.slice158 ^ state.slice133;
		state.slice118 = state.slice58 ^ state.slice118;
		state.slice38 = state.slice9 & ~state.slice89;
		state.slice76 = state.slice112 & ~state.slice38;
		state.slice76 = state.slice118 ^ state.slice76;
		state.slice35 = state.slice76 ^ state.slice35;
		state.slice153 = state.slice38 ^ state.slice153;
		state.slice153 = state.slice112 & ~state.slice153;
		state.slice153 = state.slice28 ^ state.slice153;
		state.slice153 = state.slice134 & ~state.slice153;
		// slice38 holds slice9 & ~slice89 at this point, so slice28 = slice89 | slice38 reduces to
		// slice89 | slice9.
		state.slice28 = state.slice89 | state.slice38;
		state.slice76 = state.slice9 ^ state.slice89;
		state.slice118 = state.slice76 & ~state.slice115;
		state.slice118 = state.slice76 ^ state.slice118;
		state.slice118 = state.slice118 & state.slice112;
		state.slice118 = state.slice158 ^ state.slice118;
		state.slice118 = state.slice134 & ~state.slice118;
		state.slice118 = state.slice173 ^ state.slice118;
		state.slice118 = state.slice63 | state.slice118;
		state.slice109 = state.slice76 ^ state.slice109;
		state.slice173 = state.slice109 & ~state.slice112;
		state.slice173 = state.slice109 ^ state.slice173;
		state.slice158 = state.slice109 & state.slice112;
		state.slice109 = state.slice112 & ~state.slice109;
		state.slice109 = state.slice58 ^ state.slice109;
		state.slice58 = state.slice115 | state.slice76;
		state.slice58 = state.slice38 ^ state.slice58;
		state.slice58 = state.slice112 & ~state.slice58;
		state.slice38 = state.slice76 ^ state.slice115;
		state.slice33 = state.slice38 ^ state.slice33;
		state.slice153 = state.slice33 ^ state.slice153;
		state.slice118 = state.slice153 ^ state.slice118;
		// slice26 absorbs slice118, and slice118 is reused for slice135 & ~slice26. The run that
		// follows stores many combinations of slice26 with slice34, slice124, slice135, slice165,
		// slice95 and slice123, many then masked by slice42. slice42 must keep the value it
		// received from slice146 until all of these have read it, which is why its own rewrite
		// comes after them.
		state.slice26 = state.slice118 ^ state.slice26;
		state.slice118 = state.slice135 & ~state.slice26;
		state.slice33 = state.slice26 & state.slice95;
		state.slice38 = state.slice26 & state.slice18;
		state.slice38 = state.slice177 ^ state.slice38;
		state.slice99 = state.slice26 & state.slice34;
		state.slice99 = state.slice123 ^ state.slice99;
		state.slice99 = state.slice99 & state.slice42;
		state.slice57 = state.slice26 ^ state.slice135;
		state.slice96 = state.slice26 & state.slice124;
		state.slice96 = state.slice34 ^ state.slice96;
		state.slice183 = state.slice96 & ~state.slice42;
		state.slice181 = state.slice26 & ~state.slice34;
		state.slice181 = state.slice18 ^ state.slice181;
		state.slice181 = state.slice181 & ~state.slice42;
		state.slice177 = state.slice26 & ~state.slice177;
		state.slice177 = state.slice0 ^ state.slice177;
		state.slice177 = state.slice177 & ~state.slice42;
		state.slice18 = state.slice26 & ~state.slice8;
		state.slice18 = state.slice95 ^ state.slice18;
		state.slice141 = state.slice26 & state.slice124;
		state.slice183 = state.slice141 ^ state.slice183;
		state.slice141 = state.slice26 & ~state.slice165;
		state.slice141 = state.slice123 ^ state.slice141;
		state.slice144 = state.slice42 | state.slice141;
		state.slice166 = state.slice26 & ~state.slice34;
		state.slice166 = state.slice124 ^ state.slice166;
		// slice114 and slice166 both get slice42 | slice166 because the two copies are later
		// changed differently, one by XOR with slice33 and one by XOR with slice96.
		state.slice114 = state.slice42 | state.slice166;
		state.slice166 = state.slice42 | state.slice166;
		state.slice0 = state.slice26 & state.slice0;
		state.slice0 = state.slice42 | state.slice0;
		// slice175, slice71, slice127, slice101 and slice139 hold basic combinations of slice26
		// and slice135. slice71 = slice135 & ~(slice26 & slice135) equals slice135 & ~slice26.
		// slice101 = (slice26 | slice135) & ~slice135 equals slice26 & ~slice135, the same as
		// slice139.
		state.slice175 = state.slice26 & state.slice135;
		state.slice71 = state.slice135 & ~state.slice175;
		state.slice104 = state.slice105 & state.slice175;
		state.slice127 = state.slice26 | state.slice135;
		state.slice101 = state.slice127 & ~state.slice135;
		state.slice139 = state.slice26 & ~state.slice135;
		// slice147 and slice154 start equal here and diverge much later, when each is XORed with a
		// different value.
		state.slice147 = state.slice105 & state.slice139;
		state.slice154 = state.slice105 & state.slice139;
		state.slice156 = state.slice26 & ~state.slice165;
		state.slice156 = state.slice95 ^ state.slice156;
		state.slice0 = state.slice156 ^ state.slice0;
		state.slice144 = state.slice156 ^ state.slice144;
		state.slice156 = state.slice26 & ~state.slice95;
		state.slice156 = state.slice95 ^ state.slice156;
		state.slice156 = state.slice42 | state.slice156;
		state.slice156 = state.slice33 ^ state.slice156;
		state.slice33 = state.slice26 & ~state.slice165;
		state.slice72 = state.slice42 | state.slice33;
		state.slice72 = state.slice141 ^ state.slice72;
		state.slice114 = state.slice33 ^ state.slice114;
		state.slice33 = state.slice26 & ~state.slice123;
		state.slice141 = state.slice33 & ~state.slice42;
		state.slice141 = state.slice18 ^ state.slice141;
		state.slice17 = state.slice33 ^ state.slice17;
		state.slice33 = state.slice26 & ~state.slice124;
		state.slice33 = state.slice124 ^ state.slice33;
		state.slice33 = state.slice33 & ~state.slice42;
		state.slice33 = state.slice96 ^ state.slice33;
		state.slice96 = state.slice26 & ~state.slice34;
		state.slice96 = state.slice123 ^ state.slice96;
		state.slice166 = state.slice96 ^ state.slice166;
		state.slice42 = state.slice96 & ~state.slice42;
		state.slice42 = state.slice38 ^ state.slice42;
		state.slice177 = state.slice96 ^ state.slice177;
		// slice95, still slice34 | slice124, is read for the last time in that role. It is
		// replaced by slice8 ^ (slice26 & slice95), which goes into slice146. slice95 and slice8
		// are then reused in the slice9 block.
		state.slice95 = state.slice26 & state.slice95;
		state.slice95 = state.slice8 ^ state.slice95;
		state.slice146 = state.slice95 ^ state.slice146;
		state.slice95 = state.slice9 & ~state.slice115;
		state.slice8 = state.slice95 & state.slice112;
		state.slice8 = state.slice134 & state.slice8;
		state.slice8 = state.slice173 ^ state.slice8;
		state.slice8 = state.slice63 | state.slice8;
		state.slice173 = state.slice9 & state.slice89;
		state.slice36 = state.slice173 ^ state.slice36;
		state.slice36 = state.slice36 & state.slice112;
		state.slice173 = state.slice9 & ~state.slice115;
		state.slice173 = state.slice76 ^ state.slice173;
		state.slice58 = state.slice173 ^ state.slice58;
		state.slice58 = state.slice134 & ~state.slice58;
		state.slice58 = state.slice109 ^ state.slice58;
		state.slice58 = state.slice63 & state.slice58;
		state.slice58 = state.slice153 ^ state.slice58;
		// slice30 absorbs slice58 and then, with slice44 and slice179, produces the XOR, AND, both
		// AND-NOT forms, OR and complement used by the slice54 block below. slice96 = slice30 &
		// ~slice76, with slice76 = slice30 & ~slice44, reduces to slice30 & slice44, equal to
		// slice153.
		state.slice30 = state.slice58 ^ state.slice30;
		state.slice58 = state.slice44 ^ state.slice30;
		state.slice153 = state.slice44 & state.slice30;
		state.slice109 = state.slice44 & ~state.slice30;
		state.slice173 = state.slice30 | state.slice109;
		state.slice173 = state.slice173 & ~state.slice179;
		state.slice76 = state.slice30 & ~state.slice44;
		state.slice96 = state.slice30 & ~state.slice76;
		state.slice38 = state.slice96 & ~state.slice179;
		state.slice123 = state.slice179 | state.slice96;
		state.slice18 = state.slice44 | state.slice30;
		state.slice111 = ~state.slice30;
		state.slice69 = state.slice115 | state.slice9;
		state.slice69 = state.slice28 ^ state.slice69;
		state.slice28 = state.slice112 | state.slice69;
		state.slice28 = state.slice95 ^ state.slice28;
		state.slice28 = state.slice134 & state.slice28;
		state.slice28 = state.slice133 ^ state.slice28;
		state.slice8 = state.slice28 ^ state.slice8;
		// slice8's chain value is consumed into slice40 before slice8 is reused for the complement
		// of the updated slice40.
		state.slice40 = state.slice8 ^ state.slice40;
		state.slice8 = ~state.slice40;
		state.slice36 = state.slice69 ^ state.slice36;
		state.slice36 = state.slice134 & state.slice36;
		state.slice158 = state.slice69 ^ state.slice158;
		state.slice36 = state.slice158 ^ state.slice36;
		state.slice36 = state.slice36 & ~state.slice63;
		state.slice36 = state.slice35 ^ state.slice36;
		// slice12 absorbs slice36 and is combined with slice20. slice28 = slice69 | slice20, with
		// slice69 = slice12 & ~slice20, reduces to slice12 | slice20. A lane with slice12 = 1 and
		// slice20 = 0 gives slice69 = 1 and slice28 = 1.
		state.slice12 = state.slice36 ^ state.slice12;
		state.slice36 = state.slice20 & ~state.slice12;
		state.slice35 = state.slice36 & ~state.slice122;
		state.slice158 = state.slice12 ^ state.slice20;
		state.slice69 = state.slice12 & ~state.slice20;
		state.slice28 = state.slice69 | state.slice20;
		state.slice133 = ~state.slice12;
		state.slice95 = state.slice20 & state.slice12;
		// slice91 still holds slice91 | slice76 from the opening steps, since nothing in between
		// writes it. XORing in the current slice46 starts the chain that ends in slice61.
		state.slice91 = state.slice46 ^ state.slice91;
		state.slice94 = state.slice91 ^ state.slice94;
		state.slice94 = state.slice54 & state.slice94;
		state.slice94 = state.slice73 ^ state.slice94;
		// slice61 absorbs slice94 and selects for most of the rest of the method. It is combined
		// with slice100, slice39, slice136, slice171, slice186, slice151, slice148, slice81,
		// slice7, slice1, slice155, slice110 and slice102. Several of these are rewritten later,
		// so each read must stay before the matching rewrite; slice39, for example, is read here
		// several times before its own rewrite further down.
		state.slice61 = state.slice94 ^ state.slice61;
		state.slice94 = state.slice61 & ~state.slice100;
		state.slice94 = state.slice136 ^ state.slice94;
		state.slice73 = state.slice61 & ~state.slice39;
		state.slice73 = state.slice1 ^ state.slice73;
		state.slice73 = state.slice73 & ~state.slice15;
		state.slice73 = state.slice81 ^ state.slice73;
		state.slice91 = state.slice61 & ~state.slice39;
		state.slice91 = state.slice39 ^ state.slice91;
		state.slice91 = state.slice31 | state.slice91;
		state.slice46 = state.slice61 & state.slice136;
		state.slice46 = state.slice39 ^ state.slice46;
		state.slice98 = state.slice61 & state.slice171;
		state.slice98 = state.slice155 ^ state.slice98;
		state.slice113 = state.slice98 ^ state.slice113;
		state.slice98 = state.slice61 & ~state.slice136;
		state.slice98 = state.slice1 ^ state.slice98;
		state.slice68 = state.slice61 & state.slice171;
		state.slice91 = state.slice68 ^ state.slice91;
		state.slice91 = state.slice23 & state.slice91;
		state.slice68 = state.slice61 & ~state.slice186;
		state.slice68 = state.slice15 | state.slice68;
		state.slice68 = state.slice46 ^ state.slice68;
		state.slice46 = state.slice61 & ~state.slice100;
		state.slice46 = state.slice155 ^ state.slice46;
		state.slice13 = state.slice61 & state.slice171;
		state.slice13 = state.slice100 ^ state.slice13;
		state.slice13 = state.slice31 | state.slice13;
		state.slice151 = state.slice61 & ~state.slice151;
		state.slice151 = state.slice130 ^ state.slice151;
		// slice159 absorbs slice151, whose value came from slice130. Both names are then reused in
		// the block that combines slice159 with slice86, slice24 and slice44 to fill slice137,
		// slice116, slice79, slice106, slice152, slice80, slice185, slice59, slice16 and slice3.
		state.slice159 = state.slice151 ^ state.slice159;
		state.slice151 = state.slice159 & state.slice86;
		state.slice151 = state.slice151 & ~state.slice24;
		state.slice151 = state.slice86 ^ state.slice151;
		state.slice6 = state.slice151 ^ state.slice6;
		state.slice130 = state.slice86 & ~state.slice159;
		state.slice130 = state.slice130 & ~state.slice24;
		state.slice130 = state.slice86 ^ state.slice130;
		state.slice137 = state.slice159 & ~state.slice86;
		state.slice116 = state.slice137 & ~state.slice24;
		state.slice116 = state.slice137 ^ state.slice116;
		state.slice128 = state.slice116 ^ state.slice128;
		state.slice116 = state.slice24 | state.slice137;
		state.slice116 = state.slice86 ^ state.slice116;
		state.slice137 = state.slice24 | state.slice137;
		state.slice79 = state.slice159 | state.slice86;
		state.slice79 = state.slice79 ^ state.slice24;
		state.slice79 = state.slice79 & state.slice44;
		state.slice106 = state.slice159 & ~state.slice24;
		state.slice106 = state.slice86 ^ state.slice106;
		state.slice152 = state.slice44 | state.slice106;
		state.slice152 = state.slice151 ^ state.slice152;
		state.slice151 = state.slice106 & ~state.slice44;
		state.slice151 = state.slice86 ^ state.slice151;
		state.slice79 = state.slice106 ^ state.slice79;
		state.slice106 = ~state.slice159;
		state.slice80 = state.slice159 ^ state.slice86;
		state.slice185 = state.slice80 ^ state.slice185;
		state.slice59 = state.slice44 | state.slice185;
		state.slice59 = state.slice137 ^ state.slice59;
		state.slice185 = state.slice185 & ~state.slice44;
		state.slice137 = state.slice24 | state.slice80;
		state.slice137 = state.slice159 ^ state.slice137;
		state.slice16 = state.slice44 | state.slice137;
		state.slice16 = state.slice86 ^ state.slice16;
		state.slice137 = state.slice44 | state.slice137;
		state.slice137 = state.slice116 ^ state.slice137;
		state.slice116 = state.slice24 | state.slice80;
		state.slice116 = state.slice86 ^ state.slice116;
		// slice86 = slice116 ^ (slice116 & ~slice44) reduces to slice116 & slice44. With slice116
		// = 1 and slice44 = 0 the AND-NOT gives 1 and the XOR gives 0. None of the steps remaining
		// in this block reads slice86, so it can be overwritten here.
		state.slice86 = state.slice116 & ~state.slice44;
		state.slice86 = state.slice116 ^ state.slice86;
		state.slice116 = state.slice80 ^ state.slice24;
		state.slice3 = state.slice116 ^ state.slice3;
		state.slice116 = state.slice80 & ~state.slice24;
		state.slice116 = state.slice159 ^ state.slice116;
		state.slice185 = state.slice116 ^ state.slice185;
		state.slice80 = state.slice80 & state.slice44;
		state.slice80 = state.slice66 ^ state.slice80;
		// slice159 is rewritten last in its block because every step above reads it in its
		// absorbed form.
		state.slice159 = state.slice159 & ~state.slice44;
		state.slice159 = state.slice130 ^ state.slice159;
		state.slice148 = state.slice61 & ~state.slice148;
		state.slice148 = state.slice172 ^ state.slice148;
		// slice2 absorbs slice148 and, with slice135, slice24, slice149, slice105, slice10,
		// slice40 and slice34, drives the next block. slice188 through slice194 are first written
		// in this block before any read here, so their values at entry do not affect the result of
		// this method.
		state.slice2 = state.slice148 ^ state.slice2;
		state.slice148 = state.slice105 & state.slice2;
		state.slice148 = state.slice57 ^ state.slice148;
		state.slice172 = state.slice135 & state.slice2;
		state.slice101 = state.slice2 | state.slice101;
		state.slice101 = state.slice118 ^ state.slice101;
		state.slice130 = state.slice2 & ~state.slice24;
		state.slice66 = state.slice130 ^ state.slice135;
		state.slice116 = state.slice135 & state.slice130;
		state.slice116 = state.slice130 ^ state.slice116;
		state.slice116 = state.slice116 & state.slice149;
		state.slice130 = state.slice127 & ~state.slice2;
		state.slice130 = state.slice139 ^ state.slice130;
		state.slice75 = state.slice2 | state.slice71;
		state.slice75 = state.slice10 & ~state.slice75;
		state.slice175 = state.slice175 ^ state.slice2;
		state.slice104 = state.slice175 ^ state.slice104;
		state.slice104 = state.slice10 & ~state.slice104;
		state.slice104 = state.slice148 ^ state.slice104;
		state.slice148 = state.slice2 | state.slice127;
		// slice148 = (slice2 | slice127) ^ slice127 reduces to slice2 & ~slice127. With slice2 = 1
		// and slice127 = 0 it gives 1; with both at 1 it gives 0.
		state.slice148 = state.slice127 ^ state.slice148;
		state.slice147 = state.slice148 ^ state.slice147;
		state.slice147 = state.slice10 & state.slice147;
		state.slice175 = state.slice2 | state.slice24;
		state.slice169 = state.slice135 & ~state.slice175;
		state.slice169 = state.slice175 ^ state.slice169;
		state.slice169 = state.slice149 | state.slice169;
		state.slice116 = state.slice175 ^ state.slice116;
		state.slice120 = state.slice135 & state.slice175;
		state.slice103 = state.slice149 | state.slice175;
		state.slice25 = state.slice135 & state.slice175;
		state.slice25 = state.slice24 ^ state.slice25;
		state.slice169 = state.slice25 ^ state.slice169;
		state.slice169 = state.slice169 & ~state.slice40;
		// slice175 holds slice2 | slice24 here, so clearing the slice24 bits leaves slice2 &
		// ~slice24. slice175 keeps this meaning for the later steps that read it.
		state.slice175 = state.slice175 & ~state.slice24;
		state.slice25 = state.slice118 & ~state.slice2;
		state.slice25 = state.slice57 ^ state.slice25;
		state.slice145 = state.slice105 & ~state.slice25;
		state.slice77 = state.slice105 & state.slice25;
		state.slice107 = ~state.slice2;
		state.slice188 = state.slice2 | state.slice127;
		state.slice188 = state.slice71 ^ state.slice188;
		state.slice188 = state.slice105 & state.slice188;
		state.slice188 = state.slice101 ^ state.slice188;
		state.slice101 = state.slice2 | state.slice135;
		state.slice101 = state.slice127 ^ state.slice101;
		state.slice170 = state.slice105 & ~state.slice101;
		state.slice62 = state.slice24 & ~state.slice2;
		state.slice189 = state.slice135 & state.slice62;
		state.slice189 = state.slice189 & ~state.slice149;
		state.slice190 = state.slice149 | state.slice62;
		state.slice190 = state.slice66 ^ state.slice190;
		state.slice66 = state.slice135 & state.slice62;
		state.slice62 = state.slice62 & state.slice149;
		state.slice191 = state.slice139 & ~state.slice2;
		state.slice191 = state.slice10 & ~state.slice191;
		// slice192 = slice2 ^ slice24 is read by several later steps. It must not be overwritten
		// until the final read that XORs it into slice145.
		state.slice192 = state.slice2 ^ state.slice24;
		state.slice193 = state.slice192 & ~state.slice149;
		state.slice194 = state.slice135 & ~state.slice192;
		state.slice194 = state.slice24 ^ state.slice194;
		state.slice62 = state.slice194 ^ state.slice62;
		state.slice62 = state.slice40 | state.slice62;
		state.slice62 = state.slice116 ^ state.slice62;
		state.slice66 = state.slice192 ^ state.slice66;
		state.slice193 = state.slice66 ^ state.slice193;
		state.slice193 = state.slice193 & ~state.slice40;
		state.slice66 = state.slice127 & ~state.slice2;
		state.slice66 = state.slice57 ^ state.slice66;
		state.slice66 = state.slice105 & state.slice66;
		state.slice66 = state.slice25 ^ state.slice66;
		state.slice75 = state.slice66 ^ state.slice75;
		state.slice75 = state.slice34 | state.slice75;
		// slice57 (slice26 ^ slice135) was read in its full form into slice148, slice25 and
		// slice66 above. Only now is it narrowed to slice57 & ~slice2, and the narrowed value is
		// what slice77 and the final slice2 chain read.
		state.slice57 = state.slice57 & ~state.slice2;
		state.slice77 = state.slice57 ^ state.slice77;
		state.slice71 = state.slice2 | state.slice71;
		state.slice71 = state.slice135 ^ state.slice71;
		state.slice66 = state.slice71 | state.slice105;
		state.slice66 = state.slice25 ^ state.slice66;
		state.slice191 = state.slice66 ^ state.slice191;
		state.slice75 = state.slice191 ^ state.slice75;
		state.slice45 = state.slice75 ^ state.slice45;
		state.slice145 = state.slice71 ^ state.slice145;
		state.slice127 = state.slice127 & ~state.slice2;
		state.slice127 = state.slice135 ^ state.slice127;
		state.slice170 = state.slice127 ^ state.slice170;
		state.slice127 = state.slice127 & ~state.slice105;
		state.slice127 = state.slice101 ^ state.slice127;
		state.slice147 = state.slice127 ^ state.slice147;
		state.slice147 = state.slice34 | state.slice147;
		// slice127 has served its last use as an OR-based value and is reused for slice2 &
		// slice24. slice101, slice19, slice120 and slice172 are built from this new value.
		state.slice127 = state.slice2 & state.slice24;
		state.slice101 = state.slice149 | state.slice127;
		state.slice101 = state.slice19 ^ state.slice101;
		state.slice101 = state.slice40 | state.slice101;
		state.slice120 = state.slice127 ^ state.slice120;
		state.slice19 = state.slice135 & state.slice127;
		state.slice71 = state.slice40 | state.slice19;
		state.slice101 = state.slice19 ^ state.slice101;
		state.slice19 = state.slice135 & ~state.slice127;
		state.slice19 = state.slice2 ^ state.slice19;
		state.slice19 = state.slice19 & ~state.slice149;
		state.slice19 = state.slice120 ^ state.slice19;
		state.slice120 = state.slice135 & ~state.slice127;
		state.slice120 = state.slice149 | state.slice120;
		state.slice120 = state.slice192 ^ state.slice120;
		state.slice71 = state.slice120 ^ state.slice71;
		state.slice172 = state.slice127 ^ state.slice172;
		state.slice120 = state.slice135 & ~state.slice127;
		state.slice120 = state.slice24 ^ state.slice120;
		state.slice189 = state.slice120 ^ state.slice189;
		state.slice189 = state.slice189 & ~state.slice40;
		state.slice189 = state.slice190 ^ state.slice189;
		// These steps give slice127 = slice149 & ~(slice175 ^ (slice135 & ~(slice24 &
		// ~slice127))), with slice175 equal to slice2 & ~slice24.
		state.slice127 = state.slice24 & ~state.slice127;
		state.slice127 = state.slice135 & ~state.slice127;
		state.slice127 = state.slice175 ^ state.slice127;
		state.slice127 = state.slice149 & ~state.slice127;
		state.slice175 = state.slice135 & state.slice2;
		state.slice175 = state.slice2 ^ state.slice175;
		state.slice175 = state.slice175 & ~state.slice149;
		state.slice175 = state.slice172 ^ state.slice175;
		state.slice172 = state.slice135 & ~state.slice2;
		state.slice172 = state.slice135 ^ state.slice172;
		state.slice24 = state.slice172 & ~state.slice105;
		state.slice24 = state.slice148 ^ state.slice24;
		state.slice24 = state.slice10 & ~state.slice24;
		state.slice24 = state.slice188 ^ state.slice24;
		state.slice147 = state.slice24 ^ state.slice147;
		state.slice147 = state.slice147 ^ state.slice39;
		state.slice172 = state.slice105 & state.slice172;
		state.slice172 = state.slice130 ^ state.slice172;
		state.slice172 = state.slice10 & state.slice172;
		state.slice172 = state.slice170 ^ state.slice172;
		state.slice172 = state.slice172 & ~state.slice34;
		state.slice172 = state.slice104 ^ state.slice172;
		// slice56 is XORed with slice172 and then complemented, so each lane ends as the XNOR of
		// the two. Old 1 with slice172 = 1 gives 0, complemented to 1. slice55, slice51, slice7,
		// slice161, slice83 and slice129 finish the same way.
		state.slice56 = state.slice172 ^ state.slice56;
		state.slice56 = ~state.slice56;
		state.slice118 = state.slice118 & ~state.slice2;
		state.slice118 = state.slice26 ^ state.slice118;
		state.slice154 = state.slice118 ^ state.slice154;
		state.slice154 = state.slice10 & ~state.slice154;
		state.slice154 = state.slice145 ^ state.slice154;
		state.slice145 = state.slice135 & state.slice2;
		state.slice145 = state.slice192 ^ state.slice145;
		state.slice127 = state.slice145 ^ state.slice127;
		state.slice169 = state.slice127 ^ state.slice169;
		state.slice103 = state.slice145 ^ state.slice103;
		state.slice103 = state.slice103 & ~state.slice40;
		state.slice103 = state.slice175 ^ state.slice103;
		state.slice149 = state.slice145 & ~state.slice149;
		state.slice149 = state.slice194 ^ state.slice149;
		state.slice149 = state.slice40 | state.slice149;
		state.slice149 = state.slice19 ^ state.slice149;
		state.slice2 = state.slice139 ^ state.slice2;
		state.slice2 = state.slice105 & ~state.slice2;
		state.slice2 = state.slice57 ^ state.slice2;
		state.slice2 = state.slice10 & state.slice2;
		state.slice2 = state.slice77 ^ state.slice2;
		state.slice2 = state.slice34 | state.slice2;
		state.slice2 = state.slice154 ^ state.slice2;
		// slice134 takes the finished slice2 chain only now, after every read of slice134 in the
		// slice9 block has used its entry value. slice2 is then free and is reused as scratch in
		// the slice61 chain below.
		state.slice134 = state.slice2 ^ state.slice134;
		// slice136 is narrowed to slice61 & ~slice136 only after its earlier value was read into
		// slice94 and slice46 above.
		state.slice136 = state.slice61 & ~state.slice136;
		state.slice81 = state.slice61 & ~state.slice81;
		state.slice81 = state.slice7 ^ state.slice81;
		state.slice81 = state.slice31 | state.slice81;
		state.slice81 = state.slice98 ^ state.slice81;
		state.slice81 = state.slice23 & ~state.slice81;
		state.slice98 = state.slice61 & ~state.slice7;
		state.slice2 = state.slice98 & ~state.slice15;
		state.slice2 = state.slice61 ^ state.slice2;
		state.slice13 = state.slice2 ^ state.slice13;
		state.slice13 = state.slice23 & ~state.slice13;
		state.slice98 = state.slice15 | state.slice98;
		state.slice1 = state.slice61 & state.slice1;
		state.slice1 = state.slice39 ^ state.slice1;
		state.slice1 = state.slice1 & state.slice15;
		state.slice39 = state.slice61 & ~state.slice155;
		state.slice39 = state.slice7 ^ state.slice39;
		state.slice39 = state.slice15 | state.slice39;
		state.slice39 = state.slice94 ^ state.slice39;
		state.slice39 = state.slice31 | state.slice39;
		state.slice39 = state.slice68 ^ state.slice39;
		state.slice81 = state.slice39 ^ state.slice81;
		// slice50 absorbs slice81, and slice81 is reused for ~slice50. The new slice50 is what the
		// slice4 block reads as a mask.
		state.slice50 = state.slice81 ^ state.slice50;
		state.slice81 = ~state.slice50;
		state.slice155 = state.slice155 ^ state.slice61;
		state.slice98 = state.slice155 ^ state.slice98;
		state.slice110 = state.slice61 & ~state.slice110;
		state.slice110 = state.slice78 ^ state.slice110;
		// slice22 absorbs slice110 and selects among values left by the slice132 block. slice187,
		// slice90, slice48, slice125, slice85, slice163, slice74 and slice138 are each combined
		// with slice22 and XORed with a partner, several are gated by slice30, and the results
		// land in slice55, slice29, slice112 and slice51.
		state.slice22 = state.slice110 ^ state.slice22;
		state.slice187 = state.slice22 & ~state.slice187;
		state.slice187 = state.slice142 ^ state.slice187;
		state.slice90 = state.slice22 & ~state.slice90;
		state.slice90 = state.slice92 ^ state.slice90;
		state.slice90 = state.slice30 & state.slice90;
		state.slice48 = state.slice22 & state.slice48;
		state.slice48 = state.slice126 ^ state.slice48;
		state.slice90 = state.slice48 ^ state.slice90;
		state.slice55 = state.slice90 ^ state.slice55;
		state.slice55 = ~state.slice55;
		state.slice125 = state.slice22 & state.slice125;
		state.slice125 = state.slice119 ^ state.slice125;
		state.slice85 = state.slice22 & state.slice85;
		state.slice85 = state.slice43 ^ state.slice85;
		state.slice85 = state.slice30 & ~state.slice85;
		state.slice85 = state.slice187 ^ state.slice85;
		state.slice29 = state.slice85 ^ state.slice29;
		state.slice163 = state.slice22 & ~state.slice163;
		state.slice163 = state.slice180 ^ state.slice163;
		state.slice74 = state.slice22 & ~state.slice74;
		state.slice74 = state.slice60 ^ state.slice74;
		state.slice74 = state.slice74 & state.slice30;
		state.slice74 = state.slice163 ^ state.slice74;
		state.slice112 = state.slice74 ^ state.slice112;
		state.slice138 = state.slice22 & state.slice138;
		state.slice138 = state.slice131 ^ state.slice138;
		state.slice138 = state.slice30 & ~state.slice138;
		state.slice138 = state.slice125 ^ state.slice138;
		state.slice51 = state.slice138 ^ state.slice51;
		state.slice51 = ~state.slice51;
		state.slice102 = state.slice61 & state.slice102;
		state.slice102 = state.slice27 ^ state.slice102;
		// slice4 absorbs slice102 and selects among values built from slice26 and slice42 earlier.
		// slice50 serves as an OR or AND-NOT mask, and the results go into slice7, slice161,
		// slice47 and slice21.
		state.slice4 = state.slice102 ^ state.slice4;
		state.slice156 = state.slice4 & ~state.slice156;
		state.slice156 = state.slice72 ^ state.slice156;
		state.slice17 = state.slice4 & state.slice17;
		state.slice17 = state.slice42 ^ state.slice17;
		state.slice17 = state.slice50 | state.slice17;
		state.slice114 = state.slice4 & ~state.slice114;
		state.slice114 = state.slice146 ^ state.slice114;
		state.slice114 = state.slice114 & ~state.slice50;
		state.slice144 = state.slice4 & ~state.slice144;
		state.slice144 = state.slice177 ^ state.slice144;
		state.slice17 = state.slice144 ^ state.slice17;
		state.slice7 = state.slice17 ^ state.slice7;
		state.slice7 = ~state.slice7;
		state.slice99 = state.slice4 & ~state.slice99;
		state.slice99 = state.slice33 ^ state.slice99;
		state.slice141 = state.slice4 & state.slice141;
		state.slice141 = state.slice165 ^ state.slice141;
		state.slice141 = state.slice50 | state.slice141;
		state.slice141 = state.slice156 ^ state.slice141;
		state.slice161 = state.slice141 ^ state.slice161;
		state.slice161 = ~state.slice161;
		state.slice181 = state.slice4 & ~state.slice181;
		state.slice181 = state.slice0 ^ state.slice181;
		state.slice114 = state.slice181 ^ state.slice114;
		state.slice47 = state.slice114 ^ state.slice47;
		state.slice183 = state.slice4 & state.slice183;
		state.slice183 = state.slice166 ^ state.slice183;
		state.slice183 = state.slice50 | state.slice183;
		state.slice183 = state.slice99 ^ state.slice183;
		state.slice21 = state.slice183 ^ state.slice21;
		// slice183's previous value was just consumed into slice21. The new value (slice61 &
		// ~slice100) ^ slice100 reduces to slice61 | slice100: with slice100 = 1 it is 0 ^ 1 = 1,
		// and with slice100 = 0 it equals slice61.
		state.slice183 = state.slice61 & ~state.slice100;
		state.slice183 = state.slice100 ^ state.slice183;
		state.slice176 = state.slice183 ^ state.slice176;
		state.slice176 = state.slice176 & ~state.slice31;
		state.slice176 = state.slice73 ^ state.slice176;
		state.slice176 = state.slice23 & ~state.slice176;
		state.slice1 = state.slice183 ^ state.slice1;
		state.slice1 = state.slice31 | state.slice1;
		state.slice1 = state.slice113 ^ state.slice1;
		state.slice176 = state.slice1 ^ state.slice176;
		// slice54 absorbs slice176 only after all its earlier reads as a gate used its entry
		// value. slice44 is read here in its old form and is overwritten only after its last such
		// read.
		state.slice54 = state.slice176 ^ state.slice54;
		state.slice176 = state.slice44 ^ state.slice54;
		state.slice1 = state.slice54 | state.slice18;
		state.slice1 = state.slice58 ^ state.slice1;
		state.slice1 = state.slice179 | state.slice1;
		state.slice113 = state.slice54 | state.slice30;
		state.slice113 = state.slice58 ^ state.slice113;
		state.slice38 = state.slice113 ^ state.slice38;
		state.slice113 = state.slice76 & ~state.slice54;
		state.slice173 = state.slice113 ^ state.slice173;
		state.slice173 = state.slice164 | state.slice173;
		state.slice73 = state.slice54 | state.slice76;
		state.slice73 = state.slice30 ^ state.slice73;
		// slice100 is reused as slice58 & ~slice54; its previous value was last read into slice183
		// above.
		state.slice100 = state.slice58 & ~state.slice54;
		state.slice18 = state.slice54 | state.slice18;
		state.slice18 = state.slice44 ^ state.slice18;
		state.slice99 = state.slice179 | state.slice18;
		state.slice157 = state.slice18 ^ state.slice157;
		state.slice157 = state.slice164 | state.slice157;
		// slice50 is overwritten here after the slice4 block has read it. The new value is
		// slice164 | (slice153 & ~slice54 & ~slice179).
		state.slice50 = state.slice153 & ~state.slice54;
		state.slice50 = state.slice50 & ~state.slice179;
		state.slice50 = state.slice164 | state.slice50;
		state.slice166 = state.slice54 | state.slice30;
		state.slice166 = state.slice96 ^ state.slice166;
		state.slice96 = state.slice76 & ~state.slice54;
		state.slice96 = state.slice76 ^ state.slice96;
		state.slice96 = state.slice179 | state.slice96;
		state.slice114 = state.slice30 & ~state.slice54;
		state.slice96 = state.slice114 ^ state.slice96;
		state.slice114 = state.slice54 | state.slice30;
		state.slice114 = state.slice30 ^ state.slice114;
		state.slice114 = state.slice114 & ~state.slice179;
		state.slice114 = state.slice100 ^ state.slice114;
		state.slice100 = state.slice109 & ~state.slice54;
		state.slice100 = state.slice109 ^ state.slice100;
		state.slice181 = state.slice179 | state.slice100;
		state.slice181 = state.slice176 ^ state.slice181;
		state.slice176 = state.slice44 & ~state.slice54;
		state.slice176 = state.slice30 ^ state.slice176;
		state.slice1 = state.slice176 ^ state.slice1;
		state.slice50 = state.slice1 ^ state.slice50;
		state.slice176 = state.slice179 & state.slice176;
		state.slice176 = state.slice113 ^ state.slice176;
		state.slice157 = state.slice176 ^ state.slice157;
		state.slice157 = state.slice157 & ~state.slice49;
		state.slice44 = state.slice54 | state.slice44;
		state.slice44 = state.slice76 ^ state.slice44;
		state.slice99 = state.slice44 ^ state.slice99;
		state.slice44 = state.slice54 | state.slice76;
		state.slice44 = state.slice44 & ~state.slice179;
		state.slice44 = state.slice18 ^ state.slice44;
		state.slice44 = state.slice164 | state.slice44;
		state.slice44 = state.slice114 ^ state.slice44;
		state.slice157 = state.slice44 ^ state.slice157;
		// slice157 ends as the complement of its chain XORed with slice61. A lane where both are 1
		// gives 0, complemented to 1.
		state.slice157 = state.slice157 ^ state.slice61;
		state.slice157 = ~state.slice157;
		state.slice44 = ~state.slice54;
		// slice114 starts from slice76 & ~slice54, the value slice113 also holds at this point and
		// the same starting value slice96 had above. It is then modified separately.
		state.slice114 = state.slice76 & ~state.slice54;
		state.slice114 = state.slice153 ^ state.slice114;
		state.slice153 = state.slice179 | state.slice114;
		state.slice153 = state.slice100 ^ state.slice153;
		state.slice153 = state.slice153 & ~state.slice164;
		state.slice153 = state.slice38 ^ state.slice153;
		state.slice114 = state.slice114 & ~state.slice179;
		state.slice114 = state.slice166 ^ state.slice114;
		state.slice114 = state.slice114 & ~state.slice164;
		state.slice114 = state.slice181 ^ state.slice114;
		state.slice181 = state.slice109 & ~state.slice54;
		state.slice181 = state.slice58 ^ state.slice181;
		state.slice162 = state.slice181 ^ state.slice162;
		state.slice162 = state.slice164 | state.slice162;
		state.slice162 = state.slice96 ^ state.slice162;
		state.slice162 = state.slice49 | state.slice162;
		state.slice162 = state.slice153 ^ state.slice162;
		// slice9 absorbs slice162 now that every read of its earlier value in the slice9 block has
		// happened.
		state.slice9 = state.slice162 ^ state.slice9;
		state.slice179 = state.slice181 & ~state.slice179;
		state.slice179 = state.slice73 ^ state.slice179;
		state.slice173 = state.slice179 ^ state.slice173;
		state.slice173 = state.slice173 & ~state.slice49;
		state.slice173 = state.slice114 ^ state.slice173;
		// This is the second in-place update of slice121. The many steps after the first update
		// read the value in between, so this one must stay after them.
		state.slice121 = state.slice173 ^ state.slice121;
		state.slice76 = state.slice54 | state.slice76;
		state.slice76 = state.slice109 ^ state.slice76;
		state.slice123 = state.slice76 ^ state.slice123;
		state.slice123 = state.slice123 & ~state.slice164;
		state.slice123 = state.slice99 ^ state.slice123;
		state.slice123 = state.slice49 | state.slice123;
		state.slice123 = state.slice50 ^ state.slice123;
		state.slice129 = state.slice123 ^ state.slice129;
		state.slice129 = ~state.slice129;
		// slice183 (slice61 | slice100 from above) is widened with slice15, masked by slice31 and
		// combined into slice13, which feeds slice32.
		state.slice183 = state.slice15 | state.slice183;
		state.slice183 = state.slice183 & ~state.slice31;
		state.slice183 = state.slice98 ^ state.slice183;
		state.slice13 = state.slice183 ^ state.slice13;
		// slice32 absorbs slice13 and selects among values from the slice159 and slice2 blocks.
		// The results go into slice37, slice89, slice83, slice137, slice41, slice67, slice84 and
		// slice101.
		state.slice32 = state.slice13 ^ state.slice32;
		state.slice193 = state.slice32 | state.slice193;
		state.slice193 = state.slice149 ^ state.slice193;
		state.slice37 = state.slice193 ^ state.slice37;
		state.slice137 = state.slice32 & ~state.slice137;
		state.slice137 = state.slice6 ^ state.slice137;
		state.slice137 = state.slice164 & ~state.slice137;
		state.slice152 = state.slice32 & state.slice152;
		state.slice152 = state.slice79 ^ state.slice152;
		state.slice152 = state.slice152 & ~state.slice164;
		state.slice159 = state.slice32 & state.slice159;
		state.slice159 = state.slice164 | state.slice159;
		state.slice103 = state.slice103 | state.slice32;
		state.slice103 = state.slice169 ^ state.slice103;
		state.slice89 = state.slice103 ^ state.slice89;
		state.slice86 = state.slice32 & ~state.slice86;
		state.slice86 = state.slice3 ^ state.slice86;
		state.slice152 = state.slice86 ^ state.slice152;
		state.slice83 = state.slice152 ^ state.slice83;
		state.slice83 = ~state.slice83;
		state.slice137 = state.slice86 ^ state.slice137;
		// slice137 ends as ~(slice86 ^ slice137 ^ slice31). It reads slice31 before slice31 is
		// rewritten a few lines down.
		state.slice137 = state.slice137 ^ state.slice31;
		state.slice137 = ~state.slice137;
		state.slice59 = state.slice32 & state.slice59;
		state.slice59 = state.slice185 ^ state.slice59;
		state.slice159 = state.slice59 ^ state.slice159;
		state.slice41 = state.slice159 ^ state.slice41;
		state.slice62 = state.slice62 & ~state.slice32;
		state.slice62 = state.slice189 ^ state.slice62;
		state.slice67 = state.slice62 ^ state.slice67;
		state.slice16 = state.slice32 & ~state.slice16;
		state.slice16 = state.slice128 ^ state.slice16;
		// slice164 is rewritten only after every read of it in the slice32 block. The new value is
		// slice151 ^ (slice16 & ~slice164), and it goes into slice84.
		state.slice164 = state.slice16 & ~state.slice164;
		state.slice151 = state.slice32 & ~state.slice151;
		state.slice151 = state.slice80 ^ state.slice151;
		state.slice164 = state.slice151 ^ state.slice164;
		state.slice84 = state.slice164 ^ state.slice84;
		state.slice101 = state.slice101 & ~state.slice32;
		state.slice101 = state.slice71 ^ state.slice101;
		// slice101 reads slice15 here, before slice15 is reused as scratch in the slice140 block.
		state.slice101 = state.slice101 ^ state.slice15;
		state.slice101 = ~state.slice101;
		state.slice171 = state.slice61 & state.slice171;
		state.slice171 = state.slice186 ^ state.slice171;
		state.slice186 = state.slice171 & ~state.slice15;
		state.slice186 = state.slice136 ^ state.slice186;
		// slice31 is overwritten only after its many earlier uses as a mask. It becomes slice171 ^
		// (slice186 & ~slice31) and feeds slice91 and then slice140.
		state.slice31 = state.slice186 & ~state.slice31;
		state.slice171 = state.slice15 | state.slice171;
		state.slice171 = state.slice46 ^ state.slice171;
		state.slice31 = state.slice171 ^ state.slice31;
		state.slice91 = state.slice31 ^ state.slice91;
		// slice140 absorbs slice91 and, with slice93, slice108, slice122, slice20, slice12 and
		// slice4, drives the final block. Its results go into slice11 and slice97.
		state.slice140 = state.slice91 ^ state.slice140;
		state.slice91 = state.slice108 & ~state.slice140;
		state.slice95 = state.slice95 & ~state.slice140;
		state.slice95 = state.slice20 ^ state.slice95;
		state.slice95 = state.slice95 & state.slice122;
		state.slice31 = state.slice93 & state.slice140;
		state.slice171 = state.slice31 & ~state.slice122;
		state.slice171 = state.slice108 & state.slice171;
		state.slice171 = state.slice132 & ~state.slice171;
		state.slice46 = state.slice28 & ~state.slice140;
		state.slice46 = state.slice20 ^ state.slice46;
		// slice15 = slice122 | slice140 is taken before slice15 is widened with slice108. The same
		// value is computed again into slice158 near the end of the method, since neither input
		// changes in between.
		state.slice15 = state.slice122 | state.slice140;
		state.slice186 = state.slice15 & ~state.slice108;
		state.slice15 = state.slice15 | state.slice108;
		state.slice136 = state.slice20 & ~state.slice140;
		state.slice136 = state.slice69 ^ state.slice136;
		state.slice136 = state.slice122 & ~state.slice136;
		state.slice61 = state.slice12 & ~state.slice140;
		state.slice61 = state.slice20 ^ state.slice61;
		state.slice61 = state.slice122 | state.slice61;
		state.slice61 = state.slice158 ^ state.slice61;
		state.slice61 = state.slice4 & ~state.slice61;
		state.slice71 = state.slice140 | state.slice20;
		state.slice71 = state.slice158 ^ state.slice71;
		state.slice164 = state.slice71 & ~state.slice122;
		state.slice164 = state.slice46 ^ state.slice164;
		state.slice95 = state.slice71 ^ state.slice95;
		state.slice61 = state.slice95 ^ state.slice61;
		state.slice95 = state.slice93 & ~state.slice140;
		state.slice71 = state.slice95 & ~state.slice122;
		state.slice71 = state.slice31 ^ state.slice71;
		state.slice91 = state.slice71 ^ state.slice91;
		state.slice71 = state.slice108 & state.slice95;
		state.slice46 = state.slice95 & ~state.slice122;
		state.slice184 = state.slice46 ^ state.slice184;
		state.slice184 = state.slice132 & state.slice184;
		state.slice184 = state.slice186 ^ state.slice184;
		state.slice184 = state.slice184 & ~state.slice64;
		// slice95, which holds slice93 & ~slice140 here, ends as the three-way XOR of slice93 &
		// ~slice140, slice122 and slice108.
		state.slice95 = state.slice95 ^ state.slice122;
		state.slice95 = state.slice95 ^ state.slice108;
		state.slice186 = state.slice140 | state.slice158;
		state.slice186 = state.slice20 ^ state.slice186;
		state.slice46 = state.slice140 | state.slice20;
		state.slice46 = state.slice36 ^ state.slice46;
		state.slice46 = state.slice46 & ~state.slice122;
		state.slice151 = state.slice140 | state.slice12;
		state.slice151 = state.slice20 ^ state.slice151;
		state.slice151 = state.slice122 & ~state.slice151;
		state.slice151 = state.slice158 ^ state.slice151;
		state.slice151 = state.slice4 & state.slice151;
		state.slice80 = state.slice140 & ~state.slice122;
		state.slice80 = state.slice31 ^ state.slice80;
		state.slice36 = state.slice36 & ~state.slice140;
		state.slice36 = state.slice122 | state.slice36;
		state.slice36 = state.slice186 ^ state.slice36;
		state.slice151 = state.slice36 ^ state.slice151;
		state.slice158 = state.slice140 | state.slice158;
		state.slice158 = state.slice12 ^ state.slice158;
		state.slice46 = state.slice158 ^ state.slice46;
		state.slice46 = state.slice4 & state.slice46;
		state.slice46 = state.slice164 ^ state.slice46;
		// slice164 and slice46 are both built from slice46, slice124 and slice61, one using AND
		// and the other OR. With slice46 = 1, slice124 = 0 and slice61 = 0, the AND form gives 0
		// and the OR form gives 1. Their results go into slice11 and slice97.
		state.slice164 = state.slice46 & state.slice124;
		state.slice164 = state.slice61 ^ state.slice164;
		state.slice11 = state.slice164 ^ state.slice11;
		state.slice46 = state.slice124 | state.slice46;
		state.slice46 = state.slice61 ^ state.slice46;
		state.slice97 = state.slice46 ^ state.slice97;
		state.slice136 = state.slice158 ^ state.slice136;
		state.slice136 = state.slice4 & ~state.slice136;
		state.slice158 = state.slice122 | state.slice140;
		// slice46's previous value was consumed into slice97 two steps up, so this final write can
		// replace it with ~slice140.
		state.slice46 = ~state.slice140;
	}


	/**
	 * This is the only field. All working values live in the BitsliceState, and many of its fields
	 * serve as scratch during transform, so after a call each holds whatever its last write left.
	 */
	private BitsliceState state;
	
}
