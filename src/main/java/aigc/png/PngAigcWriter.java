/*
 * Inserts AIGC labelling metadata into a PNG file in place. embedMetadata reads the whole file,
 * checks the signature and that IHDR is the first chunk, and turns a GeneratedContentLabel into
 * JSON with buildMetadataJson and escapeJson. It wraps that JSON in an XMP packet and builds one
 * iTXt and two tEXt chunks with createChunk and createTextChunk. Those chunks go straight after
 * IHDR, and the result is written to a sibling .pending file that then replaces the original. The
 * little-endian read and write helpers work on raw byte arrays by offset and share no state with
 * the rest.
 */
package aigc.png;

import app.chunking.SetUtils;
import app.chunking.ListUtils;
import app.io.FileUtils;
import app.tuple.Failure;
import app.tuple.Result;
import app.dream.support.DreamUtils;
import java.nio.charset.StandardCharsets;
import app.text.StringUtils;
import app.dream3.CloseUtils;
import util.RangeChecks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Set;
import java.util.zip.CRC32;

public abstract class PngAigcWriter {
    /**
     * Compared byte for byte against the first eight bytes of the input; Java bytes are signed,
     * hence the negative first entry.
     */
    public static final byte[] PNG_SIGNATURE = {-119, 80, 78, 71, 13, 10, 26, 10};
    /**
     * Checks the label against "1", "2" and "3" first, then requires producer, produce id,
     * propagator and propagate id to be non-blank, in that order, while the reserved codes may be
     * empty. Keys come in fixed order with each value passed through escapeJson, giving
     * {"Label":"1",...,"ReservedCode2":""} for a freshly built label.
     */
    public static String buildMetadataJson(GeneratedContentLabel gcl) {
        String propagateId = gcl.propagateId;
        String contentPropagator = gcl.contentPropagator;
        String produceId = gcl.produceId;
        String contentProducer = gcl.contentProducer;
        Set<String> validLabels = SetUtils.setOf(new String[]{"1", "2", "3"});
        String label = gcl.label;
        if (validLabels.contains(label)) {
            if (StringUtils.isBlank(contentProducer)) {
                androidx.activity.e_2.throwIllegalArgument("ContentProducer must not be blank");
                return null;
            }
            if (StringUtils.isBlank(produceId)) {
                androidx.activity.e_2.throwIllegalArgument("ProduceID must not be blank");
                return null;
            }
            if (StringUtils.isBlank(contentPropagator)) {
                androidx.activity.e_2.throwIllegalArgument("ContentPropagator must not be blank");
                return null;
            }
            if (StringUtils.isBlank(propagateId)) {
                androidx.activity.e_2.throwIllegalArgument("PropagateID must not be blank");
                return null;
            }
            StringBuilder sb = new StringBuilder("{\"Label\":\"");
            sb.append(escapeJson(label));
            sb.append("\",\"ContentProducer\":\"");
            sb.append(escapeJson(contentProducer));
            sb.append("\",\"ProduceID\":\"");
            sb.append(escapeJson(produceId));
            sb.append("\",\"ReservedCode1\":\"");
            sb.append(escapeJson(gcl.reservedCode1));
            sb.append("\",\"ContentPropagator\":\"");
            sb.append(escapeJson(contentPropagator));
            sb.append("\",\"PropagateID\":\"");
            sb.append(escapeJson(propagateId));
            sb.append("\",\"ReservedCode2\":\"");
            sb.append(escapeJson(gcl.reservedCode2));
            sb.append("\"}");
            return sb.toString();
        }
        androidx.activity.e_2.throwIllegalArgument("AIGC Label must be 1, 2, or 3");
        return null;
    }
    // Builds a PNG chunk: big-endian length, type, data and CRC over type and data
    public static byte[] createChunk(String type, byte[] data) throws IOException {
        // Length is counted in chars, and a four-char type always yields four bytes under
        // US_ASCII, since an unmappable char becomes one replacement byte.
        if (type.length() == 4) {
            byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc32 = new CRC32();
            // The CRC covers the type and then the data but not the length field, so the update
            // order matters.
            crc32.update(typeBytes);
            crc32.update(data);
            // Only the low 32 bits of the CRC value are kept, which is exactly what writeIntBE
            // emits.
            int crc = (int) crc32.getValue();
            // Capacity is the data plus 12 bytes for length, type and CRC; 5 data bytes give a
            // 17-byte chunk.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length + 12);
            byte[] chunk;
            try {
                writeIntBE(byteArrayOutputStream, data.length);
                byteArrayOutputStream.write(typeBytes);
                byteArrayOutputStream.write(data);
                writeIntBE(byteArrayOutputStream, crc);
                chunk = byteArrayOutputStream.toByteArray();
            } catch (Throwable throwable) {
                try {
                    throw throwable;
                } finally {
                    CloseUtils.closeFinally(byteArrayOutputStream, throwable);
                }
            }
            byteArrayOutputStream.close();
            return chunk;
        } else {
            androidx.activity.e_2.throwIllegalArgument("PNG chunk type must be 4 characters");
            return null;
        }
    }
    public static byte[] createTextChunk(String keyword, String value) throws IOException {
        int length = keyword.length();
        // Keyword length must be 1 to 79 characters and each character must fall in the printable
        // range 32 to 126; "Software" (8 chars) and "Description" (11 chars) both pass.
        if (1 <= length && length < 80) {
            for (int i = 0; i < keyword.length(); i++) {
                char ch = keyword.charAt(i);
                if (' ' > ch || ch >= 127) {
                    androidx.activity.e_2.throwIllegalArgument("PNG keyword must be printable ASCII");
                    return null;
                }
            }
            for (int i = 0; i < value.length(); i++) {
                // Any char above 255 is rejected so the ISO-8859-1 encoding below maps every char
                // to exactly one byte without substitution.
                if (value.charAt(i) > 255) {
                    androidx.activity.e_2.throwIllegalArgument("PNG tEXt value must be Latin-1");
                    return null;
                }
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] textData;
            try {
                byte[] keywordBytes = keyword.getBytes(StandardCharsets.ISO_8859_1);
                byteArrayOutputStream.write(keywordBytes);
                // A single zero byte separates keyword from value; the value itself gets no
                // terminator, since the chunk length bounds it.
                byteArrayOutputStream.write(0);
                byte[] valueBytes = value.getBytes(StandardCharsets.ISO_8859_1);
                byteArrayOutputStream.write(valueBytes);
                textData = byteArrayOutputStream.toByteArray();
            } catch (Throwable throwable) {
                try {
                    throw throwable;
                } finally {
                    CloseUtils.closeFinally(byteArrayOutputStream, throwable);
                }
            }
            byteArrayOutputStream.close();
            return createChunk("tEXt", textData);
        }
        androidx.activity.e_2.throwIllegalArgument("PNG keyword length is invalid");
        return null;
    }
    /**
     * Escapes quote, backslash and the control characters b, t, n, f and r with a backslash pair,
     * and rejects every other char below space; all other chars, non-ASCII included, are copied.
     * For example a"b becomes a\"b and a tab becomes \t.
     */
    public static String escapeJson(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch != '\f') {
                if (ch != '\r') {
                    if (ch != '\"') {
                        if (ch != '\\') {
                            switch (ch) {
                                case '\b':
                                    sb.append("\\b");
                                    break;
                                case '\t':
                                    sb.append("\\t");
                                    break;
                                case '\n':
                                    sb.append("\\n");
                                    break;
                                default:
                                    // The remaining control chars, such as 0 or 27, have no short
                                    // escape here and are refused instead of being written as
                                    // numeric escapes.
                                    if (ch < ' ') {
                                        androidx.activity.e_2.throwIllegalArgument("AIGC metadata values must not contain control characters");
                                        return null;
                                    }
                                    sb.append(ch);
                                    break;
                            }
                        } else {
                            sb.append("\\\\");
                        }
                    } else {
                        sb.append("\\\"");
                    }
                } else {
                    sb.append("\\r");
                }
            } else {
                sb.append("\\f");
            }
        }
        return sb.toString();
    }
    public static File embedMetadata(File file, GeneratedContentLabel gcl) throws IOException {
        byte[] fileBytes = FileUtils.readBytes(file);
        // Twenty bytes is the eight-byte signature plus the length, type and CRC of an empty first
        // chunk, the least that can hold the fields read next.
        if (fileBytes.length < 20) {
            androidx.activity.e_2.throwIllegalArgument("PNG file is too short");
            return null;
        }
        RangeChecks.checkToIndex(8, fileBytes.length);
        byte[] signature = Arrays.copyOfRange(fileBytes, 0, 8);
        if (!Arrays.equals(signature, PNG_SIGNATURE)) {
            androidx.activity.e_2.throwIllegalArgument("PNG signature is invalid");
            return null;
        }
        // IHDR data length, read big-endian from the four bytes right after the signature.
        int ihdrLength = ((fileBytes[8] & 255) << 24) | ((fileBytes[9] & 255) << 16) | ((fileBytes[10] & 255) << 8) | (fileBytes[11] & 255);
        RangeChecks.checkToIndex(16, fileBytes.length);
        byte[] firstChunkType = Arrays.copyOfRange(fileBytes, 12, 16);
        if (!new String(firstChunkType, StandardCharsets.US_ASCII).equals("IHDR")) {
            androidx.activity.e_2.throwIllegalArgument("PNG first chunk is not IHDR");
            return null;
        }
        // Signature (8) + IHDR length (4), type (4), data and CRC (4)
        int ihdrEnd = ihdrLength + 20;
        if (ihdrEnd > fileBytes.length) {
            androidx.activity.e_2.throwIllegalArgument("PNG IHDR chunk is truncated");
            return null;
        }
        // & is replaced first so the & in the later &lt; and &gt; is not escaped again. This keeps
        // the JSON intact as XML text.
        String escapedJson = StringUtils.replace(StringUtils.replace(StringUtils.replace(buildMetadataJson(gcl), "&", "&amp;", false), "<", "&lt;", false), ">", "&gt;", false);
        StringBuilder sb = new StringBuilder();
        // The escaped JSON becomes the text of a single AIGC element inside an XMP description,
        // with the packet wrapper written as fixed text around it.
        sb.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:TC260=\"http://www.tc260.org.cn/ns/AIGC/1.0/\"><rdf:Description rdf:about=\"\"><TC260:AIGC>");
        sb.append(escapedJson);
        sb.append("</TC260:AIGC></rdf:Description></rdf:RDF></x:xmpmeta>");
        String xmpKeyword = "XML:com.adobe.xmp";
        String xmp = sb.toString();
        // 17 is the length of "XML:com.adobe.xmp"; the loop repeats the printable-ASCII check that
        // createTextChunk makes, because the iTXt data is built by hand here.
        for (int i = 0; i < 17; i++) {
            char ch = xmpKeyword.charAt(i);
            if (' ' > ch || ch >= 127) {
                androidx.activity.e_2.throwIllegalArgument("PNG keyword must be printable ASCII");
                return null;
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] iTXtData;
        try {
            byte[] keywordBytes = xmpKeyword.getBytes(StandardCharsets.ISO_8859_1);
            byteArrayOutputStream.write(keywordBytes);
            // Keyword terminator, no compression, empty language tag and translated keyword
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            // UTF-8 is used for the iTXt text, so non-Latin-1 chars that escapeJson passed through
            // still encode, unlike in the tEXt chunks.
            Charset charset = StandardCharsets.UTF_8;
            byte[] xmpBytes = xmp.getBytes(charset);
            byteArrayOutputStream.write(xmpBytes);
            iTXtData = byteArrayOutputStream.toByteArray();
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                CloseUtils.closeFinally(byteArrayOutputStream, throwable);
            }
        }
        byteArrayOutputStream.close();
        // Chunk order is fixed: the XMP iTXt, then the Software and Description tEXt chunks;
        // chunksSize only presizes the output buffer.
        Iterable chunks = ListUtils.listOf(new byte[][]{createChunk("iTXt", iTXtData), createTextChunk("Software", "Example Studio"), createTextChunk("Description", "AI generated content")});
        int chunksSize = 0;
        for (byte[] chunk : (Iterable<byte[]>) chunks) {
            chunksSize += chunk.length;
        }
        // The new chunks are inserted right after the IHDR chunk
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(fileBytes.length + chunksSize);
        byte[] output;
        try {
            // For a 13-byte IHDR, ihdrEnd is 33, so bytes 0 to 32 are copied, the three chunks
            // follow, and the original bytes from 33 onward come last unchanged.
            outputStream.write(fileBytes, 0, ihdrEnd);
            for (byte[] chunk : (Iterable<byte[]>) chunks) {
                outputStream.write(chunk);
            }
            outputStream.write(fileBytes, ihdrEnd, fileBytes.length - ihdrEnd);
            output = outputStream.toByteArray();
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                CloseUtils.closeFinally(outputStream, throwable);
            }
        }
        outputStream.close();
        // getParentFile is null for a bare file name, so the absolute path supplies the directory
        // and the pending file sits beside the target.
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            parentFile = file.getAbsoluteFile().getParentFile();
        }
        File pendingFile = new File(parentFile, file.getName() + ".pending");
        Object result;
        try {
            // The full output goes to the pending file first; the original is only deleted after
            // that write succeeds.
            FileUtils.writeBytes(pendingFile, output);
            if (file.exists()) {
                file.delete();
            }
            // If the rename fails, the pending bytes are copied into the target and the pending
            // file is removed, so both routes end with the new bytes at the original path.
            if (!pendingFile.renameTo(file)) {
                FileUtils.writeBytes(file, FileUtils.readBytes(pendingFile));
                pendingFile.delete();
            }
            result = file;
        } catch (Throwable throwable) {
            result = new Failure(throwable);
        }
        // On any failure both the pending file and the target path are deleted, so neither keeps a
        // partial result; the original image is gone in that case too.
        if (Result.exceptionOrNull(result) != null) {
            pendingFile.delete();
            file.delete();
        }
        DreamUtils.rethrowWrapped(result);
        return (File) result;
    }
    /**
     * Reads two bytes little-endian as an unsigned value: bytes 0x34, 0x12 give 0x1234 (4660);
     * offset + 1 must be in range.
     */
    public static int readShortLE(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8);
    }
    /**
     * Little-endian 32-bit read; with 0xFF in the top byte the result is negative, since the shift
     * fills bit 31.
     */
    public static int readIntLE(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16) | ((data[offset + 3] & 255) << 24);
    }
    /**
     * Writes value big-endian, most significant byte first: 33 becomes 00 00 00 21.
     */
    public static void writeIntBE(ByteArrayOutputStream byteArrayOutputStream, int value) throws IOException {
        byteArrayOutputStream.write(new byte[]{(byte) (((-16777216) & value) >>> 24), (byte) ((16711680 & value) >>> 16), (byte) ((65280 & value) >>> 8), (byte) (value & 255)});
    }
    /**
     * Little-endian counterpart of writeIntBE that writes into the array in place, so readIntLE at
     * the same offset returns value; offset + 3 must be in range.
     */
    public static void writeIntLE(byte[] data, int offset, int value) {
        data[offset] = (byte) (value & 255);
        data[offset + 1] = (byte) ((value & 65280) >>> 8);
        data[offset + 2] = (byte) ((16711680 & value) >>> 16);
        data[offset + 3] = (byte) (((-16777216) & value) >>> 24);
    }
}
