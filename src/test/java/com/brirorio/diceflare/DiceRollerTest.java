/*
 * Tests DiceRoller.roll with a scripted Random so every face is known in advance. Each nextInt
 * result becomes the face result + 1, advantage and disadvantage roll two sets and keep one, and
 * bad arguments are refused with IllegalArgumentException and an exact message.
 */
package com.brirorio.diceflare;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class DiceRollerTest {

    /** Answers nextInt with the given results in turn. */
    private static Random scripted(int... results) {
        // The bound is ignored and results are handed out in order, so a test must script exactly
        // as many results as the roll draws; one more call runs past the array and throws
        // ArrayIndexOutOfBoundsException.
        return new Random() {
            private int next;

            @Override
            public int nextInt(int bound) {
                return results[next++];
            }
        };
    }

    @Test
    public void normalRollsOnceWithFacesOneToSides() {
        // Results 19 and 0 on a D20 become faces 20 and 1, total 21; NORMAL draws only one set, so
        // second stays null.
        DiceRoller.RollResult result = DiceRoller.roll(scripted(19, 0), 20, 2, DiceRoller.Mode.NORMAL);

        assertEquals(List.of(20, 1), result.first.values);
        assertEquals(21, result.first.total);
        assertNull(result.second);
        assertSame(result.first, result.kept);
    }

    @Test
    public void advantageKeepsTheHigherSetAndDisadvantageTheLower() {
        // The first set draws 0 and 1, which is faces 1 + 2 = 3; the second draws 5 and 5, which
        // is 6 + 6 = 12.
        DiceRoller.RollResult advantage = DiceRoller.roll(scripted(0, 1, 5, 5), 6, 2, DiceRoller.Mode.ADVANTAGE);
        assertSame(advantage.second, advantage.kept);
        DiceRoller.RollResult disadvantage = DiceRoller.roll(scripted(0, 1, 5, 5), 6, 2, DiceRoller.Mode.DISADVANTAGE);
        assertSame(disadvantage.first, disadvantage.kept);

        // On a tie the first set is kept, either way.
        DiceRoller.RollResult tieHigh = DiceRoller.roll(scripted(0, 5, 5, 0), 6, 2, DiceRoller.Mode.ADVANTAGE);
        assertSame(tieHigh.first, tieHigh.kept);
        DiceRoller.RollResult tieLow = DiceRoller.roll(scripted(0, 5, 5, 0), 6, 2, DiceRoller.Mode.DISADVANTAGE);
        assertSame(tieLow.first, tieLow.kept);
    }

    @Test
    public void refusesBadInput() {
        Random random = new Random(1);
        assertRefused("Unsupported dice sides: 7", () -> DiceRoller.roll(random, 7, 2, DiceRoller.Mode.NORMAL));
        assertRefused("Dice count out of range: 0", () -> DiceRoller.roll(random, 6, 0, DiceRoller.Mode.NORMAL));
        // The count is checked before the null checks.
        assertRefused("Dice count out of range: 13", () -> DiceRoller.roll(null, 6, 13, null));
        // Twelve dice pass the count check, which shows 12 is inside the range, so the null Random
        // is what gets refused.
        assertRefused("Random must not be null", () -> DiceRoller.roll(null, 6, 12, DiceRoller.Mode.NORMAL));
        assertRefused("Mode must not be null", () -> DiceRoller.roll(random, 100, 1, null));
    }

    private static void assertRefused(String message, ThrowingRunnable roll) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, roll).getMessage());
    }
}
