/*
 * Checks helper classes in cn.jiguang: AES encryption and the packed-block format, reflective
 * field and static-method access, and how the ThreadManager singleton runs tasks and restarts
 * after shutdown.
 */
package cn.jiguang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.jiguang.log.JLogger;
import cn.jiguang.reflect.FieldUtils;
import cn.jiguang.reflect.MethodUtils;
import cn.jiguang.thread.ThreadManager;
import cn.jiguang.thread.crypto.AesUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class JiguangTest {

    /**
     * Supplies an interface constant, so getField is checked against fields inherited from
     * interfaces.
     */
    interface Named {
        String NAME = "named";
    }

    /**
     * A private field declared on the superclass, so lookups from Child must walk up past Child
     * itself.
     */
    static class Base implements Named {
        private int count = 1;
    }

    static class Child extends Base {
    }

    @Test
    public void jLoggerDecodesItsBlankTag() {
        assertEquals("", new JLogger().getCommonTag());
    }

    @Test
    public void aesRoundTripsAndAPackedBlockDecryptsUnderItsToken() throws Exception {
        // The key is 16 characters. A key of another length makes encryptAes return null, and
        // decrypting with a different 16-character key returns null instead of throwing.
        String key = "0123456789abcdef";
        String sealed = AesUtils.encryptAes("hello", key);
        assertEquals("hello", AesUtils.decryptAes(sealed, key));
        assertNull(AesUtils.decryptAes(sealed, "fedcba9876543210"));
        assertNull(AesUtils.encryptAes("hello", "not-sixteen"));

        // The first 24 bytes are a zero header and the five payload bytes follow; the packed
        // result carries the payload encrypted after those 24 bytes.
        byte[] packet = new byte[24 + 5];
        System.arraycopy("hello".getBytes(), 0, packet, 24, 5);
        byte[] packed = AesUtils.packEncrypted(packet, 0);
        // The first two bytes hold the whole packed length, with the top bit of the first byte
        // masked off: a 300-byte result would start 0x01, 0x2C.
        assertEquals(packed.length, ((packed[0] & 0x7F) << 8) | (packed[1] & 0xFF));
        byte[] body = Arrays.copyOfRange(packed, 24, packed.length);
        assertArrayEquals("hello".getBytes(), AesUtils.decryptBytes(AesUtils.getToken(), body));
    }

    @Test
    public void fieldUtilsReadsAndWritesInheritedAndInterfaceFields() throws Exception {
        Child child = new Child();
        // count is private in Base, NAME is a static constant of Named read with a null target,
        // and an unknown name gives null rather than an exception; only an empty name throws.
        Field count = FieldUtils.getField(Child.class, "count");
        assertEquals(1, FieldUtils.getFieldValue(count, child));
        FieldUtils.setFieldValue(count, child, 5);
        assertEquals(5, FieldUtils.getFieldValue(count, child));
        assertEquals("named", FieldUtils.getFieldValue(FieldUtils.getField(Child.class, "NAME"), null));
        assertNull(FieldUtils.getField(Child.class, "missing"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void fieldUtilsRefusesAnEmptyName() {
        FieldUtils.getField(Child.class, "");
    }

    @Test
    public void invokeStaticPicksTheClosestOverload() throws Exception {
        // Math.max has int, long, float and double overloads; two Integer arguments must pick the
        // int one, so the result is the Integer 7.
        assertEquals(7, MethodUtils.invokeStatic(Math.class, "max", 3, 7));
        assertEquals("12", MethodUtils.invokeStatic(String.class, "valueOf", 12));
    }

    @Test(expected = NoSuchMethodException.class)
    public void invokeStaticFailsOnAnUnknownMethod() throws Exception {
        MethodUtils.invokeStatic(Math.class, "nothing", 1);
    }

    @Test
    public void threadManagerRunsTasksAndStartsAgainAfterShutdown() throws Exception {
        // shutdown must return only after the queued task has run, and execute after shutdown must
        // work again on the same singleton.
        ThreadManager manager = ThreadManager.getInstance();
        assertSame(manager, ThreadManager.getInstance());
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        manager.execute(task);
        manager.shutdown();
        assertEquals(1, runs.get());
        manager.execute(task);
        manager.shutdown();
        assertEquals(2, runs.get());
    }
}
