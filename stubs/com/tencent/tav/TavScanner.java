/*
 * Stand-in for the Tencent anti-virus engine (TAV), whose native library can't be had. It keeps the
 * members that MyApplication and AIScanner call and does the engine's work in Java: UpdateLib hands
 * on to the in-tree TavDefManager on a worker thread; Init loads the definition files that
 * TavDefManager keeps in the files dir (virapk.def and each update file virapk.json lists); Scan opens
 * the file, takes the SHA-1 of its signing certificate and of its classes.dex, and reports a virus
 * name and type when one of those, or a text in the file, matches a definition.
 *
 * A definition file holds one definition a line, tab-separated: kind (cert, dex, string or hex), value
 * (a SHA-1 in hex, the text to find, or the bytes to find in hex), virus type, virus name. Lines
 * starting with # are comments. A text that the app's own APK must not hold (the EICAR string:
 * the app would find itself) is given in hex.
 */
package com.tencent.tav;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TavScanner {

    private static Thread updateThread;

    /** One definition line, read once by Init: the text to find is turned into bytes there. */
    private static class Definition {
        final String kind;
        final String value;
        final byte[] pattern;
        final int type;
        final String name;

        Definition(String[] fields) {
            kind = fields[0];
            value = fields[1];
            type = Integer.parseInt(fields[2].trim());
            name = fields[3].trim();
            if (kind.equals("hex")) {
                pattern = new byte[value.length() / 2];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                pattern = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
    }

    private final List<Definition> definitions = new ArrayList<>();
    private String virusName;
    private int virusType;
    private String certSha1 = "";
    private String dexSha1 = "";

    /** Engine options; the stand-in has none to set. */
    public int SetConfig(int key, int value) {
        return 0;
    }

    /** Copies or downloads the definitions into the files dir, off the caller's thread. */
    public void UpdateLib(final Context context) {
        final String libDir = context.getFilesDir().getAbsolutePath();
        synchronized (TavScanner.class) {
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new TavDefManager().UpdateLib(context, libDir);
                }
            }, "TavUpdate");
            updateThread.start();
        }
    }

    /** Loads the definitions; 0 when they are ready. Waits for a running update first. */
    public int Init(Context context) {
        Thread update;
        synchronized (TavScanner.class) {
            update = updateThread;
        }
        try {
            if (update != null) {
                update.join(60000);
            }
            File dir = context.getFilesDir();
            JSONObject config = new JSONObject(new String(readAll(new FileInputStream(new File(dir, "virapk.json"))), StandardCharsets.UTF_8));
            List<String> files = new ArrayList<>();
            files.add("virapk.def");
            JSONArray updates = config.getJSONArray("updateFiles");
            for (int i = 0; i < updates.length(); i++) {
                files.add(updates.getJSONObject(i).getString("fileName"));
            }
            definitions.clear();
            for (String name : files) {
                String text = new String(readAll(new FileInputStream(new File(dir, name))), StandardCharsets.UTF_8);
                for (String line : text.split("\n")) {
                    String[] fields = line.split("\t");
                    if (!line.startsWith("#") && fields.length == 4) {
                        definitions.add(new Definition(fields));
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Scans one file; the getters tell the result until the next Scan. 0 when the file was read. */
    public int Scan(String path) {
        virusName = null;
        virusType = 0;
        certSha1 = "";
        dexSha1 = "";
        List<byte[]> contents = new ArrayList<>();
        try {
            contents.add(readAll(new FileInputStream(path)));
        } catch (IOException e) {
            return -1;
        }
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data = readAll(zip.getInputStream(entry));
                contents.add(data);
                String name = entry.getName().toUpperCase();
                if (name.equals("CLASSES.DEX")) {
                    dexSha1 = sha1(data);
                } else if (name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
                    for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(zip.getInputStream(entry))) {
                        certSha1 = sha1(cert.getEncoded());
                        break;
                    }
                }
            }
        } catch (Exception notAnApk) {
            // a plain file: only its text is matched
        }
        for (Definition definition : definitions) {
            if (matches(definition, contents)) {
                virusType = definition.type;
                virusName = definition.name;
                break;
            }
        }
        return 0;
    }

    private boolean matches(Definition definition, List<byte[]> contents) {
        if (definition.kind.equals("cert")) {
            return definition.value.equalsIgnoreCase(certSha1);
        }
        if (definition.kind.equals("dex")) {
            return definition.value.equalsIgnoreCase(dexSha1);
        }
        if (definition.kind.equals("string") || definition.kind.equals("hex")) {
            for (byte[] content : contents) {
                if (indexOf(content, definition.pattern) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public String GetVirusName() {
        return virusName;
    }

    public int GetVirusType() {
        return virusType;
    }

    public String GetCertSha1() {
        return certSha1;
    }

    public String GetDexSh1() {
        return dexSha1;
    }

    /** Releases the loaded definitions. */
    public void Unit() {
        definitions.clear();
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            input.close();
        }
    }
}
