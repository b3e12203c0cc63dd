/*
 * Rolls a count of dice with a supported side count, then for advantage or disadvantage rolls a
 * second set and keeps one of them. roll checks its inputs, builds each set through rollSet and
 * wraps the sets in a RollResult whose kept field points at the first or second set. In NORMAL
 * mode there is only one set, so it is both first and kept.
 */
package com.brirorio.diceflare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class DiceRoller {

    static final int MIN_DICE = 1;
    static final int MAX_DICE = 12;
    static final int[] SIDES = {4, 6, 8, 10, 12, 20, 100};

    private DiceRoller() {
    }

    static RollResult roll(Random random, int sides, int diceCount, Mode mode) {
        // Validation runs before the null checks, so a bad side or dice count throws even when
        // random is null.
        validate(sides, diceCount);
        if (random == null) {
            throw new IllegalArgumentException("Random must not be null");
        }
        if (mode == null) {
            throw new IllegalArgumentException("Mode must not be null");
        }

        RollSet first = rollSet(random, sides, diceCount);
        if (mode == Mode.NORMAL) {
            // With no second roll, second is null; callers must check it before reading.
            return new RollResult(mode, first, null, first);
        }

        RollSet second = rollSet(random, sides, diceCount);
        // On a tie the first set is kept.
        boolean firstKept = mode == Mode.ADVANTAGE ? first.total >= second.total : first.total <= second.total;
        RollSet kept = firstKept ? first : second;
        return new RollResult(mode, first, second, kept);
    }

    private static RollSet rollSet(Random random, int sides, int diceCount) {
        ArrayList<Integer> values = new ArrayList<>(diceCount);
        int total = 0;
        for (int i = 0; i < diceCount; i++) {
            // nextInt(sides) yields 0 to sides minus 1, so adding 1 gives 1 to sides; a d6 gives 1
            // to 6. The largest total, 12 dice of 100, is 1200, far from int overflow.
            int result = random.nextInt(sides) + 1;
            values.add(result);
            total += result;
        }
        // The wrapper stops callers from editing the values, and the backing list is referenced
        // nowhere else.
        return new RollSet(Collections.unmodifiableList(values), total);
    }

    private static void validate(int sides, int diceCount) {
        boolean validSide = false;
        // This is a linear scan of SIDES; sides of 7 matches nothing and throws.
        for (int side : SIDES) {
            if (side == sides) {
                validSide = true;
                break;
            }
        }
        if (!validSide) {
            throw new IllegalArgumentException("Unsupported dice sides: " + sides);
        }
        if (diceCount < MIN_DICE || diceCount > MAX_DICE) {
            throw new IllegalArgumentException("Dice count out of range: " + diceCount);
        }
    }

    enum Mode {
        NORMAL,
        ADVANTAGE,
        DISADVANTAGE
    }

    static final class RollResult {
        final Mode mode;
        final RollSet first;
        final RollSet second;
        final RollSet kept;

        RollResult(Mode mode, RollSet first, RollSet second, RollSet kept) {
            this.mode = mode;
            this.first = first;
            this.second = second;
            this.kept = kept;
        }
    }

    static final class RollSet {
        final List<Integer> values;
        final int total;

        RollSet(List<Integer> values, int total) {
            this.values = values;
            this.total = total;
        }
    }
}
