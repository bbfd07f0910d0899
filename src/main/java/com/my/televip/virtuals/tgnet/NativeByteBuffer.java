package com.my.televip.virtuals.tgnet;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

/**
 * Wraps one client buffer. Read methods go straight to the client's buffer through reflection.
 */
public class NativeByteBuffer {
    /** The client's buffer, null when there is none. */
    public final Object nativeByteBuffer;

    public NativeByteBuffer(Object nativeByteBuffer) {
        this.nativeByteBuffer = nativeByteBuffer;
    }

    /** The next little-endian 32-bit integer. */
    public int readInt32(boolean exception) {
        // The Integer result is unboxed, so a null result would throw NullPointerException here.
        return (Integer) XReflect.callMethod(nativeByteBuffer,
                AutomationResolver.resolve("NativeByteBuffer", "readInt32", AutomationResolver.ResolverType.Method), exception);
    }

    /** Gives the buffer back to the client for reuse. */
    public void reuse() {
        // This wrapper keeps its reference after the call, so reads through it after reuse touch a
        // buffer the client has taken back.
        XReflect.callMethod(nativeByteBuffer,
                AutomationResolver.resolve("NativeByteBuffer", "reuse", AutomationResolver.ResolverType.Method));
    }
}
