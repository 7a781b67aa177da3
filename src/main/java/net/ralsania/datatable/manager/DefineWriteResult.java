package net.ralsania.datatable.manager;

import org.jspecify.annotations.Nullable;

/**
 * Reports how a DEFINE.xml write ended, with an optional file and message.
 */
public record DefineWriteResult(Outcome outcome, @Nullable String file, @Nullable String message) {

    public enum Outcome {
        COPIED, GENERATED, SKIPPED, FAILED, NOT_SUPPORTED;
    }

}
