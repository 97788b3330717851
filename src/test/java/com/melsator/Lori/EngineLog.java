/*
 * Captures what the app sent to the engine by teeing System.err. start swaps in a PrintStream that
 * copies each byte into an in-memory buffer and on to the previous stream, and stop puts that
 * stream back. calls decodes the whole buffer as UTF-8 and collects the argument text of each
 * "HellOL <method>(" entry up to the next ")\n". last returns the newest of these, or null when
 * there is none. start must run before the calls to be checked, and stop after.
 */
package com.melsator.Lori;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the engine got: the native stand-in (stubs/native/HellOL.c) prints each call on System.err, caught here. */
final class EngineLog {
    /**
     * Guarded by its own monitor, because writes can come from several threads while calls reads a
     * snapshot.
     */
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    private PrintStream original;

    void start() {
        original = System.err;
        // The previous stream is copied into a final local for the anonymous class; bytes go to it
        // outside the lock, so output to the console is never held back by a reader.
        final PrintStream through = original;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (seen) {
                    seen.write(b);
                }
                through.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (seen) {
                    seen.write(b, off, len);
                }
                through.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
    }

    void stop() {
        System.setErr(original);
    }

    /** The arguments of each call of the native method, in order, e.g. "8, true". */
    List<String> calls(String nativeMethod) {
        String text;
        synchronized (seen) {
            text = new String(seen.toByteArray(), StandardCharsets.UTF_8);
        }
        String prefix = "HellOL " + nativeMethod + "(";
        List<String> args = new ArrayList<String>();
        int at = 0;
        // For "HellOL nativeIAPPostResult(8, true)\n", the text between the prefix and ")\n" is
        // "8, true".
        while ((at = text.indexOf(prefix, at)) >= 0) {
            int end = text.indexOf(")\n", at);
            args.add(text.substring(at + prefix.length(), end));
            // The search resumes at this entry's end, so each entry is taken once and in order.
            at = end;
        }
        return args;
    }

    String last(String nativeMethod) {
        List<String> args = calls(nativeMethod);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }
}
