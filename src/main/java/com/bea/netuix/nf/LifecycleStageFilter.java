/*
 * Predicates that compare a tested stage with one stage fixed at construction.
 * AbstractLifecycleStageFilter maps a null tested stage to NONE and hands both stages to a
 * two-argument comparison that each of the four subclasses supplies; each subclass's toString
 * lists a matching run of enum constants by ordinal.
 */
package com.bea.netuix.nf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface LifecycleStageFilter {
    boolean accepts(LifecycleStage lifecycleStage);

    final class IsBeforeLifecycleStageFilter extends AbstractLifecycleStageFilter {
        public IsBeforeLifecycleStageFilter(LifecycleStage lifecycleStage) {
            super(lifecycleStage);
        }

        @Override
        protected boolean accepts(LifecycleStage lhs, LifecycleStage rhs) {
            return lhs.isBefore(rhs);
        }

        @Override
        public String toString() {
            // Lists INIT up to the stage before rhs, leaving out NONE even though NONE passes.
            // Example: rhs LOAD gives [INIT, HANDLE_POSTBACK_DATA]; rhs INIT or NONE gives from
            // greater than to, so [].
            return toString(LifecycleStage.INIT.ordinal(), rhs.ordinal() - 1);
        }
    }

    final class IsAtOrBeforeLifecycleStageFilter extends AbstractLifecycleStageFilter {
        public IsAtOrBeforeLifecycleStageFilter(LifecycleStage lifecycleStage) {
            super(lifecycleStage);
        }

        @Override
        protected boolean accepts(LifecycleStage lhs, LifecycleStage rhs) {
            return lhs.isBeforeOrAt(rhs);
        }

        @Override
        public String toString() {
            // Same lower bound as above but includes rhs. Example: rhs INIT gives [INIT].
            return toString(LifecycleStage.INIT.ordinal(), rhs.ordinal());
        }
    }

    final class IsAtLifecycleStageFilter extends AbstractLifecycleStageFilter {
        public IsAtLifecycleStageFilter(LifecycleStage lifecycleStage) {
            super(lifecycleStage);
        }

        @Override
        protected boolean accepts(LifecycleStage lhs, LifecycleStage rhs) {
            return lhs.isAt(rhs);
        }

        @Override
        public String toString() {
            return toString(rhs.ordinal(), rhs.ordinal());
        }
    }

    final class IsAfterLifecycleStageFilter extends AbstractLifecycleStageFilter {
        public IsAfterLifecycleStageFilter(LifecycleStage lifecycleStage) {
            super(lifecycleStage);
        }

        @Override
        protected boolean accepts(LifecycleStage lhs, LifecycleStage rhs) {
            return lhs.isAfter(rhs);
        }

        @Override
        public String toString() {
            // Lists the stages after rhs through DISPOSE. Example: rhs RENDER gives [DISPOSE]; rhs
            // DISPOSE gives from 10 over to 9, so [].
            return toString(rhs.ordinal() + 1, LifecycleStage.values().length - 1);
        }
    }

    abstract class AbstractLifecycleStageFilter implements LifecycleStageFilter {
        protected final LifecycleStage rhs;

        protected AbstractLifecycleStageFilter(LifecycleStage rhs) {
            this.rhs = rhs;
        }

        public final boolean accepts(LifecycleStage lhs) {
            // Example: null with IsBeforeLifecycleStageFilter(INIT) becomes NONE, which is before
            // INIT, so it is accepted; an after-filter never accepts it.
            if (lhs == null) lhs = LifecycleStage.NONE;
            return accepts(lhs, rhs);
        }

        protected abstract boolean accepts(LifecycleStage lhs, LifecycleStage rhs);

        protected String toString(int from, int to) {
            List subsetOfValues = Collections.emptyList();
            if (from <= to) {
                // subList's end index is exclusive, hence to + 1; the from <= to test turns an
                // empty or inverted range into an empty list.
                subsetOfValues = Arrays.asList(LifecycleStage.values()).subList(from, to + 1);
            }
            return String.valueOf(subsetOfValues);
        }
    }
}
