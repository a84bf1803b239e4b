package unnamed;

import java.util.Random;

/**
 * The match's seeded random number source.
 */
public final class RandomGenerator extends Random {
}
