package com.vt.launcher;

import android.content.Context;

import com.android.apksig.ApkSigner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** 以新包名和应用名复制已安装的 APK，并用随应用发布的生成专用密钥重新签名。 */
final class GeneratedApk {
    // 仅用于签名生成的安装包，与授权无关。
    private static final String KEY_ASSET = "generated_apk.p12";
    private static final char[] KEY_PASSWORD = "vt-generated-apk".toCharArray();

    private static final int RES_STRING_POOL_TYPE = 0x0001;
    private static final int RES_XML_START_ELEMENT_TYPE = 0x0102;
    private static final int UTF8_FLAG = 1 << 8;
    private static final int TYPE_STRING = 0x03;

    private GeneratedApk() {
    }

    static File build(Context context, String packageName, String appName) throws Exception {
        File directory = new File(context.getCacheDir(), "generated");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("无法创建输出目录");
        File unsigned = new File(directory, "unsigned.apk");
        File output = new File(directory, packageName + ".apk");
        try (ZipFile source = new ZipFile(context.getApplicationInfo().sourceDir);
                ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            Enumeration<? extends ZipEntry> entries = source.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // 旧的 v1 签名文件由 ApkSigner 重新签名时去掉，其余 META-INF 条目照常复制。
                String name = entry.getName();
                byte[] data;
                try (InputStream input = source.getInputStream(entry)) {
                    data = readAll(input);
                }
                if (name.equals("AndroidManifest.xml")) {
                    data = rewriteManifest(data, context.getPackageName(), packageName, appName);
                }
                ZipEntry copy = new ZipEntry(name);
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                zip.putNextEntry(copy);
                zip.write(data);
                zip.closeEntry();
            }
        }
        sign(context, unsigned, output);
        if (!unsigned.delete()) unsigned.deleteOnExit();
        return output;
    }

    private static void sign(Context context, File input, File output) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream key = context.getAssets().open(KEY_ASSET)) {
            store.load(key, KEY_PASSWORD);
        }
        String alias = store.aliases().nextElement();
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("VT",
                (PrivateKey) store.getKey(alias, KEY_PASSWORD),
                Collections.singletonList((X509Certificate) store.getCertificate(alias))).build();
        new ApkSigner.Builder(Collections.singletonList(signer))
                .setInputApk(input)
                .setOutputApk(output)
                .build()
                .sign();
    }

    /**
     * 改写二进制清单：manifest 的 package、application 的 android:label，以及 provider 的
     * android:authorities 中旧包名前缀。新值追加到字符串池末尾，属性改指向它们。
     */
    static byte[] rewriteManifest(byte[] xml, String oldPackage, String packageName, String appName)
            throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
        int poolStart = buffer.getShort(2) & 0xffff;
        if (buffer.getShort(poolStart) != RES_STRING_POOL_TYPE) throw new IOException("清单格式无效");
        int poolSize = buffer.getInt(poolStart + 4);
        int stringCount = buffer.getInt(poolStart + 8);
        int flags = buffer.getInt(poolStart + 16);
        int stringsStart = buffer.getInt(poolStart + 20);
        if (buffer.getInt(poolStart + 12) != 0) throw new IOException("清单含有不支持的样式");
        boolean utf8 = (flags & UTF8_FLAG) != 0;
        List<String> strings = new ArrayList<>(stringCount);
        for (int i = 0; i < stringCount; i++) {
            int offset = poolStart + stringsStart + buffer.getInt(poolStart + 28 + i * 4);
            strings.add(utf8 ? readUtf8(buffer, offset) : readUtf16(buffer, offset));
        }

        byte[] rest = new byte[xml.length - poolStart - poolSize];
        System.arraycopy(xml, poolStart + poolSize, rest, 0, rest.length);
        ByteBuffer chunks = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
        for (int chunk = 0; chunk < rest.length; chunk += chunks.getInt(chunk + 4)) {
            if (chunks.getShort(chunk) != RES_XML_START_ELEMENT_TYPE) continue;
            int ext = chunk + (chunks.getShort(chunk + 2) & 0xffff);
            String element = strings.get(chunks.getInt(ext + 4));
            int attributeStart = chunks.getShort(ext + 8) & 0xffff;
            int attributeSize = chunks.getShort(ext + 10) & 0xffff;
            int attributeCount = chunks.getShort(ext + 12) & 0xffff;
            for (int i = 0; i < attributeCount; i++) {
                int attribute = ext + attributeStart + i * attributeSize;
                String name = strings.get(chunks.getInt(attribute + 4));
                int raw = chunks.getInt(attribute + 8);
                String value = null;
                if (element.equals("manifest") && name.equals("package")) {
                    value = packageName;
                } else if (element.equals("application") && name.equals("label")) {
                    value = appName;
                } else if (element.equals("provider") && name.equals("authorities") && raw >= 0) {
                    StringBuilder moved = new StringBuilder();
                    for (String authority : strings.get(raw).split(";")) {
                        if (moved.length() > 0) moved.append(';');
                        moved.append(authority.startsWith(oldPackage)
                                ? packageName + authority.substring(oldPackage.length()) : authority);
                    }
                    value = moved.toString();
                }
                if (value == null) continue;
                strings.add(value);
                chunks.putInt(attribute + 8, strings.size() - 1);
                chunks.put(attribute + 15, (byte) TYPE_STRING);
                chunks.putInt(attribute + 16, strings.size() - 1);
            }
        }

        byte[] pool = writePool(strings);
        ByteBuffer result = ByteBuffer.allocate(poolStart + pool.length + rest.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        result.put(xml, 0, poolStart).put(pool).put(rest);
        result.putInt(4, result.capacity());
        return result.array();
    }

    /** 以 UTF-16 写出不含样式的字符串池。 */
    private static byte[] writePool(List<String> strings) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            offsets[i] = data.size();
            String value = strings.get(i);
            if (value.length() > 0x7fff) {
                writeShort(data, 0x8000 | (value.length() >> 16));
            }
            writeShort(data, value.length() & (value.length() > 0x7fff ? 0xffff : 0x7fff));
            for (char c : value.toCharArray()) writeShort(data, c);
            writeShort(data, 0);
        }
        while (data.size() % 4 != 0) data.write(0);
        int headerSize = 28;
        int stringsStart = headerSize + strings.size() * 4;
        ByteBuffer pool = ByteBuffer.allocate(stringsStart + data.size()).order(ByteOrder.LITTLE_ENDIAN);
        pool.putShort((short) RES_STRING_POOL_TYPE).putShort((short) headerSize).putInt(pool.capacity())
                .putInt(strings.size()).putInt(0).putInt(0).putInt(stringsStart).putInt(0);
        for (int offset : offsets) pool.putInt(offset);
        pool.put(data.toByteArray());
        return pool.array();
    }

    private static void writeShort(ByteArrayOutputStream output, int value) {
        output.write(value & 0xff);
        output.write((value >> 8) & 0xff);
    }

    private static String readUtf16(ByteBuffer buffer, int offset) {
        int length = buffer.getShort(offset) & 0xffff;
        if ((length & 0x8000) != 0) {
            length = ((length & 0x7fff) << 16) | (buffer.getShort(offset + 2) & 0xffff);
            offset += 2;
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) chars[i] = buffer.getChar(offset + 2 + i * 2);
        return new String(chars);
    }

    private static String readUtf8(ByteBuffer buffer, int offset) {
        // 先是 UTF-16 长度，再是 UTF-8 字节数，各占一或两个字节。
        offset += (buffer.get(offset) & 0x80) != 0 ? 2 : 1;
        int length = buffer.get(offset) & 0xff;
        if ((length & 0x80) != 0) {
            length = ((length & 0x7f) << 8) | (buffer.get(offset + 1) & 0xff);
            offset++;
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = buffer.get(offset + 1 + i);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
        return output.toByteArray();
    }
}
