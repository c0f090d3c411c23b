/*
 * Loads packed sprite resources, decodes their run-length-encoded, palette-indexed frames to ARGB
 * pixels and draws them with MIDP Graphics. load reads a length-prefixed resource and hands the
 * bytes to parse, which fills the per-sheet frame, part and sequence tables, palettes and
 * compressed pixel data, and reserves slots in one of three shared image caches. Drawing flows
 * from drawSeqFrame or drawCompositeWithPalette through drawSeqFrameTransformed and drawComposite
 * down to drawFrame. drawFrame uses a prebuilt image, a cached image or a fresh decode into the
 * shared pixelBuffer. All sheets must be parsed before setCacheSize, since it sizes the cache
 * arrays from the slot counts parse accumulates, and the shared paletteColors must be filled
 * before buildColorTable reads it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteSheet {
    /**
     * Loaded sheets shared across the program; cacheSpecialFrames reads the baseIndex of entry 1.
     */
    public static SpriteSheet[] sheets;
    /**
     * Single decode target shared by every sheet: decodePixels writes into it and returns it, so a
     * frame's width times height must not exceed 7000, and each result must be used before the
     * next decode overwrites it.
     */
    private static int[] pixelBuffer = new int[7000];
    /**
     * parse does not read this from the data; it must be set before load or parse, which branch on
     * it for palette handling, image prebuilding and cache group choice.
     */
    public int kind; // File type ID
    int frameCount; // Number of frames
    byte[] widths; // Width of each frame
    byte[] heights; // Height of each frame
    private byte[] partCounts; // Number of parts in each frame
    /**
     * Index of the frame's first record in partData, counted in records, not bytes; drawComposite
     * multiplies it by 4.
     */
    short[] partStarts; // First part offset of each frame
    /**
     * Each part is a 4-byte record: byte 0 holds the low 8 bits of the frame it draws, bytes 1 and
     * 2 its signed x and y offset, and byte 3 flags whose top two bits are frame index bits 8 and
     * 9 and whose low four bits are XORed into the transform.
     */
    byte[] partData; // Data of each part
    byte[] seqLengths;
    /**
     * First record of each sequence entry within seqFrames, counted in records.
     */
    short[] seqStarts;
    /**
     * Sequence records of 5 bytes: byte 0 plus the top two bits of byte 4 give the frame index,
     * bytes 2 and 3 signed x and y offsets, and the low four bits of byte 4 a transform.
     */
    byte[] seqFrames;
    /**
     * One ARGB table per palette, used by every kind except 0 and 1; parse fills entries from the
     * data only for the marker value -30584 and leaves zeros otherwise.
     */
    private int[][] palettes;
    private int paletteCount;
    /**
     * Bit 7 (value 128) is a one-call flag read and cleared by drawComposite; the remaining bits
     * select the palette, color table or cache block.
     */
    public int paletteIndex; // Current palette index
    private short pixelFormat;
    /**
     * indexMask selects the palette index from an RLE code byte and indexShift moves the run count
     * down to bit 0; parse derives both from the color count.
     */
    private int indexMask;
    private int indexShift;
    private byte[] rleData; // Compressed data of each frame
    private int[] rleOffsets; // Compressed data offset of each frame
    /**
     * When set for the current palette and frame, drawFrame draws it directly and skips the
     * caches.
     */
    private Image[][] paletteImages; // Images for each palette 
    /**
     * Packed 16-bit colors in rows of 32, filled once by the first parse of a kind other than 11
     * that has frames, and read by buildColorTable at (row << 5) + slot.
     */
    public static short[] paletteColors; // All colors of all palettes
    public static SpriteSheet current;
    /**
     * Row n serves kinds 0 and 1 while paletteIndex is n; buildColorTable writes columns 0 to 31
     * only.
     */
    private static int[][] colorTables = new int[6][44]; // Palettes built from paletteColors
    /**
     * Group 0 holds kinds below 7, group 1 kinds 7 to 99, group 2 kinds 100 and up; a frame's slot
     * is baseIndex plus paletteIndex times frameCount plus the frame index, with kind 1 omitting
     * the palette term.
     */
    static Image[][] cachedImages = new Image[3][]; // Cached images
    /**
     * Ring of slot offsets loaded through drawFrame, in insertion order; -1 marks an empty entry,
     * and the entry at the cursor is evicted next.
     */
    private static short[][] cacheKeys = new short[3][]; // Cache keys
    private static int[] cacheCursor = new int[3]; // Cache cursor
    /**
     * Ring lengths, so at most this many images per group are held through drawFrame's cache path
     * at once; setCacheSize replaces the group 1 value.
     */
    static int[] cacheSizes = { 80, 10, 10 }; // Cache sizes
    /**
     * Summed by parse as sheets reserve slots, then read by setCacheSize to size cachedImages.
     */
    static int[] cacheCounts = new int[3]; // Total image slots per cache
    /**
     * Start of this sheet's slot range in its group, set once when cacheReady becomes true.
     */
    int baseIndex;
    boolean cacheReady;
    private int cacheGroup;
    /**
     * Kinds that reserve no cache slots; load prebuilds palette images for 9, 8, 2 and 4.
     */
    private static int[] uncachedKinds = { 9, 8, 11, 2, 4 };

    /**
     * Drops this sheet's tables, palettes, images and compressed data; its reserved cache slots
     * and images already in the static caches are left in place. The drawing methods read these
     * arrays, so parse must run again before the sheet is drawn.
     */
    final void release() {
        this.widths = null;
        this.heights = null;
        this.partCounts = null;
        this.partStarts = null;
        this.partData = null;
        this.seqLengths = null;
        this.seqStarts = null;
        this.seqFrames = null;
        if (this.palettes != null) {
            for (int i = 0; i < this.palettes.length; i++) {
            	this.palettes[i] = null;
            }
            this.palettes = null;
        }
        this.paletteImages = null;
        this.clearRleData();
    }

    /**
     * Reads a resource file and builds the SpriteSheet.
     *
     * - Opens the file `name` with getResourceAsStream.
     * - Reads an int length (4 bytes, big-endian), then readFully into data.
     * - Calls parse(data, 0) to build the SpriteSheet.
     * - For kind 9, 8, 2, 4, builds Images for every palette (buildImages), then frees the compressed data.
     *
     * Exceptions are silently ignored.
     */
    final void load(String name) {
    	String resourceName = name;
        try {
            // The Class used for lookup is String's, so a name without a leading slash resolves
            // relative to the java.lang package; the first int counts the bytes that follow it.
            DataInputStream inputStream = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName));
            byte[] data = new byte[inputStream.readInt()];
            inputStream.readFully(data);
            inputStream.close();
            System.gc();
            Thread.sleep(100L);
            this.parse(data, 0);
            // After images are prebuilt for every palette the RLE data is dropped, so these kinds
            // draw from paletteImages from then on.
            if (this.kind == 9 || this.kind == 8) {
                for (int i = 0; i < this.paletteCount; i++) {
                	this.buildImages(i, 0, -1, -1);
                }
                this.clearRleData();
            }
            if (this.kind == 2) {
                for (int i = 0; i < this.paletteCount; i++) {
                	this.buildImages(i, 0, -1, -1);
                }
                this.clearRleData();
            }
            if (this.kind == 4) {
                for (int i = 0; i < this.paletteCount; i++) {
                	this.buildImages(i, 0, -1, -1);
                }
                this.clearRleData();
            }
        } catch (Exception exception) {}
    }

    /**
     * All 16-bit fields are little-endian, low byte first, and each section is a count followed by
     * its records.
     */
    final void parse(byte[] data, int index) {
        byte[] src = data;
        int idx = 0;
        try {
            System.gc();
            // Frame count is at bytes 6 and 7
            idx += 7;
            this.frameCount = (src[idx - 1] & 255) + ((src[idx] & 255) << 8);
            ++idx;
            int n;
            if (this.frameCount > 0) {
                this.widths = new byte[this.frameCount];
                this.heights = new byte[this.frameCount];
                for (n = 0; n < this.frameCount; ++n) {
                    // One width and one height byte per frame, read as unsigned 0 to 255 wherever
                    // they are used.
                    this.widths[ n ] = src[idx++];
                    this.heights[ n ] = src[idx++];
                }
            }
            // Part records: a count n, then n records of 4 bytes each.
            if ((n = (src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8)) > 0) {
                this.partData = new byte[n << 2];
                System.arraycopy(src, idx, this.partData, 0, this.partData.length);
                idx += this.partData.length;
            }
            // Frame-to-part table: each entry is one count byte and a 16-bit first-record index, 3
            // bytes in all.
            if ((n = (src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8)) > 0) {
                this.partCounts = new byte[n];
                this.partStarts = new short[n];
                for (int i = 0; i < n; ++i) {
                    this.partCounts[ i ] = src[idx++];
                    this.partStarts[ i ] = (short) ((src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8));
                }
            }
            // Sequence records: a count n, then n records of 5 bytes.
            if ((n = (src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8)) > 0) {
                this.seqFrames = new byte[n * 5];
                System.arraycopy(src, idx, this.seqFrames, 0, this.seqFrames.length);
                idx += this.seqFrames.length;
            }
            // Sequence table in the same 3-byte layout as the frame-to-part table.
            if ((n = (src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8)) > 0) {
                this.seqLengths = new byte[n];
                this.seqStarts = new short[n];
                for (int i = 0; i < n; ++i) {
                    this.seqLengths[ i ] = src[idx++];
                    this.seqStarts[ i ] = (short) ((src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8));
                }
            }
            // With no frames the method returns here, so palettes, RLE data, the kind-specific
            // setup and cache slot reservation below are all skipped.
            if (this.frameCount <= 0) {
                System.gc();
                return;
            }
            // Cast to short, so it can match the negative constant tested below.
            int marker = (short) ((src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8));
            this.paletteCount = src[ idx++ ] & 255;
            int cols = src[ idx++ ] & 255;
            // The first sheet with palette data and a kind other than 11 fills the shared
            // paletteColors and gets no palettes array; later kind 1 sheets just skip the bytes,
            // and other sheets keep their own int palettes.
            if (paletteColors == null && this.kind != 11) {
                paletteColors = new short[this.paletteCount * cols];
                for (n = 0; n < this.paletteCount; ++n) {
                    for (int c = 0; c < cols; ++c) {
                        short color;
                        // Each color takes four bytes and keeps the top nibble of each, byte 0
                        // into bits 0 to 3 up to byte 3 into bits 12 to 15; a color whose bits 12
                        // to 15 are not all set becomes 0. Example: bytes 0x12, 0x34, 0x56, 0xF8
                        // give 0x1 + 0x30 + 0x500 + 0xF000 = 0xF531.
                        if (((color = (short) (((src[ idx++ ] & 240) >> 4) + (src[ idx++ ] & 240) + ((src[ idx++ ] & 240) << 4) + ((src[ idx++ ] & 240) << 8))) & 61440) != 61440) {
                            color = 0;
                        }
                        paletteColors[ n * cols + c ] = color;
                    }
                }
            } else if (this.kind == 1) {
                // Four bytes per color, since the shift binds after the multiplication.
                idx += this.paletteCount * cols << 2;
            } else {
                this.palettes = new int[this.paletteCount][];
                for (n = 0; n < this.paletteCount; ++n) {
                    this.palettes[ n ] = new int[cols];
                    // For other marker values no color bytes are consumed and the table stays all
                    // zeros.
                    if (marker == -30584) {
                        for (int c = 0; c < cols; ++c) {
                            this.palettes[ n ][ c ] = ((((src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8)) + ((src[ idx++ ] & 255) << 16)) + ((src[ idx++ ] & 255) << 24));
                        }
                    }
                }
            }
            this.pixelFormat = (short) ((src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8));
            // indexShift becomes the number of bits needed for cols - 1 and indexMask that many
            // low bits: cols 16 gives remaining 15, four loop passes, shift 4 and mask 15; cols 32
            // gives shift 5 and mask 31. Other formats keep the earlier values.
            if (this.pixelFormat == 25840) {
                int remaining = cols - 1;
                this.indexMask = 1;
                for (this.indexShift = 0; remaining != 0; ++this.indexShift) {
                    remaining >>= 1;
                    this.indexMask <<= 1;
                }
                --this.indexMask;
            }
            if (this.frameCount > 0) {
                this.rleOffsets = new int[this.frameCount];
                n = 0;
                // The first pass sums the length-prefixed frame blocks to size one shared buffer
                // and records each frame's start; the second copies the bytes without their
                // prefixes. Lengths 10 and 4 give offsets 0 and 10 and a 14-byte rleData.
                int scan = idx;
                for (int i = 0; i < this.frameCount; ++i) {
                    int frameLen = (src[ scan++ ] & 255) + ((src[ scan++ ] & 255) << 8);
                    this.rleOffsets[ i ] = n;
                    scan += frameLen;
                    n += frameLen;
                }
                this.rleData = new byte[n];
                for (int i = 0; i < this.frameCount; ++i) {
                    int frameLen = (src[ idx++ ] & 255) + ((src[ idx++ ] & 255) << 8);
                    System.arraycopy(src, idx, this.rleData, this.rleOffsets[ i ], frameLen);
                    idx += frameLen;
                }
            }
            System.gc();
        } catch (Exception exception) {}
        // A kind 0 sheet becomes the current one and fills color tables 0 to 3 from the
        // paletteColors rows given as arguments.
        if (this.kind == 0) {
            current = this;
            buildColorTable(0, 19, 0, 0, 0, false, -1);
            buildColorTable(1, 19, 4, 4, 4, false, -1);
            buildColorTable(2, 6, 6, 6, 6, false, -1);
            buildColorTable(3, 20, 20, 20, 20, false, -1);
        } else if (this.kind == 3 && GameCanvas.rewardLevel == 4) GameCanvas.rewardLevel = GameUtil.randomRange(0, 3);
        // Searches uncachedKinds; a match leaves the sheet without cache slots. Otherwise slots
        // are reserved once per sheet, guarded by cacheReady, and this must happen before
        // setCacheSize sizes the arrays.
        SpriteSheet sheet = this;
        int i = 0;
        while (true) {
            if (i < uncachedKinds.length) {
                if (sheet.kind == uncachedKinds[i]) {
                	break;
                }
                ++i;
                continue;
            }

            if (!sheet.cacheReady) {
                if (sheet.kind < 7) {
                    sheet.baseIndex = cacheCounts[0];
                    sheet.cacheGroup = 0;
                    if (sheet.kind == 0) {
                    	// Kind 0 reserves three blocks of frameCount slots, one for each
                    	// paletteIndex 0 to 2 that drawFrame can add. Example: a first 1000-frame
                    	// kind 0 sheet takes base 0 and raises the count to 3000; a following kind
                    	// 3 sheet with 2 palettes of 50 frames takes base 3000 and raises it to
                    	// 3100.
                    	cacheCounts[0] += 3 * sheet.frameCount;
                    } else {
                    	cacheCounts[0] += sheet.paletteCount * sheet.frameCount;
                    }
                } else if (sheet.kind >= 100) {
                    sheet.baseIndex = cacheCounts[2];
                    sheet.cacheGroup = 2;
                    cacheCounts[2] += sheet.paletteCount * sheet.frameCount;
                } else {
                    sheet.baseIndex = cacheCounts[1];
                    sheet.cacheGroup = 1;
                    cacheCounts[1] += sheet.paletteCount * sheet.frameCount;
                }
                sheet.cacheReady = true;
                
            }
            break;
        }
    }

    private void clearRleData() {
        this.rleData = null;
        this.rleOffsets = null;
        System.gc();
    }

    /**
     * Decodes every frame with nonzero width and height through palette paletteIdx and stores the
     * results in paletteImages; zero-size frames stay null. rleData and palettes must be present,
     * and paletteIndex is switched only for the call and restored at the end.
     */
    final void buildImages(int paletteIdx, int mode, int rangeStart, int rangeEnd) {
        int i = 0;
        if (this.frameCount == 0) return;
        int end = this.frameCount - 1;
        if (this.paletteImages == null) this.paletteImages = new Image[paletteCount][];
        if (this.paletteImages[paletteIdx] == null) this.paletteImages[paletteIdx] = new Image[this.frameCount];
        int savedPalette = this.paletteIndex;
        this.paletteIndex = paletteIdx;
        System.gc();
        while (i <= end) {
            int width = this.widths[i] & 255;
            int height = this.heights[i] & 255;
            
            if (width > 0 && height > 0) {
                int[] rgb;
                if ((rgb = this.decodePixels(i, 0, this.palettes[this.paletteIndex])) != null) {
                    // The image is created with alpha processing only if some pixel's alpha byte
                    // is not 0xFF.
                    boolean hasAlpha = false;
                    
                    int len = width*height;
                    for (int c = 0; c < len ; ++c) {
                        if ((rgb[ c ] & -16777216) != -16777216) {
                        	hasAlpha = true;
                            break;
                        }
                    }
                    paletteImages[paletteIdx][i] = Image.createRGBImage(rgb, width, height, hasAlpha);
                }
            }
            ++i;
        }
        System.gc();
        this.paletteIndex = savedPalette;
        System.gc();
    }

    /**
     * Draws one step of a sequence entry: the record at seqStarts[entryIdx] + frameIdx names a
     * composite frame, an offset and a transform XORed with the caller's.
     */
    final void drawSeqFrameTransformed(Graphics g, int entryIdx, int frameIdx, int x, int y, int transform, int offsetX, int offsetY) {
        Graphics graphics = g;
        int offset = (this.seqStarts[entryIdx] + frameIdx) * 5;
        // The frame index has 10 bits: byte 0 = 0x10 with byte 4 = 0x40 gives 0x10 | 0x100 =
        // 0x110, frame 272.
        int frame = (this.seqFrames[offset] & 255) | (this.seqFrames[offset + 4] & 192) << 2;
        int dx = 0;
        int dy = 0;
        // Offsets mirror with the flip bits: unflipped, a byte of 5 gives dx -5 and draws at x +
        // 5; with bit 0 set it draws at x - 5.
        if ((transform & 1) != 0) {
            dx += this.seqFrames[offset + 2];
        } else {
        	dx -= this.seqFrames[offset + 2];
        }
        if ((transform & 2) != 0) {
        	dy += this.seqFrames[offset + 3];
        } else {
        	dy -= this.seqFrames[offset + 3];
        }
        this.drawComposite(graphics, frame, x - dx, y - dy, transform ^ this.seqFrames[offset + 4] & 15, dx, dy);
    }

    final void drawComposite(Graphics g, int frameIdx, int x, int y, int transform, int offsetX, int offsetY) {
        Graphics graphics = g;
        int count = this.partCounts[frameIdx] & 255;
        // Bit 7 of paletteIndex is consumed here and cleared for good, so it hides parts only
        // during this call; with it set, kind 1 skips parts whose byte 0 is 73.
        boolean hidePart73 = (this.paletteIndex & 128) != 0;
        this.paletteIndex &= ~128;
        int cx = 0;
        int cy = 0;
        for (int i = 0; i < count; ++i) {
            if (!hidePart73 || this.kind != 1 || (this.partData[this.partStarts[frameIdx] + i << 2] & 255) != 73) {
                // Byte offset of the record is (start + i) << 2, because + binds before the shift.
                int cellOffset = this.partStarts[frameIdx] + i << 2;
                int cellFlags = this.partData[cellOffset + 3] & 255;
                int frame = (this.partData[cellOffset] & 255) | (cellFlags & 192) << 2;
                cx = this.partData[ cellOffset + 1 ];
                // With bit 0 set the part is mirrored about x using its own width. Example: x 100,
                // offset 5, width 20 draws at 105 unflipped and at 100 - 25 = 75 flipped, covering
                // 75 to 95.
                if ((transform & 1) != 0) {
                    cx = x - (cx + (this.widths[frame] & 255));
                } else {
                    cx += x;
                }
                cy = this.partData[ cellOffset + 2 ];
                if ((transform & 2) != 0) {
                    cy = y - (cy + (this.heights[frame] & 255));
                } else {
                    cy += y;
                }
                // The part's low four flag bits are XORed into the transform, so a part flipped
                // inside a flipped composite draws unflipped.
                this.drawFrame(graphics, frame, cx, cy, transform ^ cellFlags & 15);
            }
        }
    }

    /**
     * Picks one of four ways to draw: a prebuilt palette image, the group's ring cache, the images
     * cacheSpecialFrames stores for game mode 4, or a direct decode drawn with drawRGB.
     */
    final void drawFrame(Graphics g, int frameIdx, int x, int y, int transform) {
        int width = this.widths[frameIdx] & 255;
        int height = this.heights[frameIdx] & 255;
        // For kinds below 100, zero-size frames and frames wholly outside the 240 by 320 area used
        // as the clip elsewhere are skipped.
        if (this.kind < 100) {
            if (width <= 0) return;
            if (height <= 0) return;
            if (x + width < 0) return;
            if (x >= 240) return;
            if (y + height < 0) return;
            if (y >= 320) return;
        }
        Image image = null;
        if (this.paletteImages != null && this.paletteImages[this.paletteIndex] != null) {
            image = this.paletteImages[this.paletteIndex][frameIdx];
        }
        if (image == null) {
            // Kinds 0 and 1 clear cacheReady here, so they never take the ring cache path below.
            if (this.kind == 1 || this.kind == 0) {
            	this.cacheReady = false;
            }
            int offset;
            int[] rgb;
            if (this.cacheReady && cacheKeys[this.cacheGroup] != null) {
                // Slot offset: base plus frame, plus one frameCount block per paletteIndex except
                // for kind 1.
                offset = frameIdx + this.baseIndex;
                if (this.kind != 1) {
                    offset += this.paletteIndex * this.frameCount;
                }
                try {
                    if (cachedImages[this.cacheGroup][offset] == null) {
                        short key;
                        // FIFO eviction: the offset recorded at the cursor, if any, has its image
                        // dropped, the new offset takes that ring entry, and the cursor wraps at
                        // the ring length. With a ring of 10, the eleventh distinct frame evicts
                        // the first.
                        if ((key = cacheKeys[this.cacheGroup][cacheCursor[this.cacheGroup]]) >= 0) cachedImages[this.cacheGroup][key] = null;
                        cacheKeys[this.cacheGroup][cacheCursor[this.cacheGroup]] = (short) offset;
                        cacheCursor[this.cacheGroup] = (cacheCursor[this.cacheGroup] + 1) % cacheSizes[this.cacheGroup];
                        if (this.kind == 0 || this.kind == 1) cachedImages[this.cacheGroup][offset] = Image.createRGBImage(this.decodePixels(frameIdx, 0, colorTables[this.paletteIndex]), width, height, true);
                        else cachedImages[this.cacheGroup][offset] = Image.createRGBImage(this.decodePixels(frameIdx, 0, this.palettes[this.paletteIndex]), width, height, true);
                    }
                } catch (Exception exception) {}
                // frameIdx is reused as a MIDP Sprite transform: bit 0 maps to TRANS_MIRROR (2),
                // bit 1 to TRANS_MIRROR_ROT180 (1), both to TRANS_ROT180 (3); anchor 20 is TOP |
                // LEFT.
                frameIdx = 0;
                if ((transform & 1) != 0) frameIdx = 2;
                if ((transform & 2) != 0) frameIdx |= 1;
                if (transform == 0) {
                    g.drawImage(cachedImages[this.cacheGroup][offset], x, y, 20);
                } else {
                    g.drawRegion(cachedImages[this.cacheGroup][offset], 0, 0, width, height, frameIdx, x, y, 20);
                }
            } else if (GameCanvas.gameMode == 4 && ((this.kind == 0 && (frameIdx >= 456 && frameIdx <= 459 || frameIdx >= 916 && frameIdx <= 919)) || (this.kind == 1 && frameIdx == 1598))) {
                offset = 0;
                if ((transform & 1) != 0) offset = 2;
                if ((transform & 2) != 0) offset |= 1;
                if (transform == 0) {
                    g.drawImage(cachedImages[this.cacheGroup][frameIdx], x, y, 20);
                } else {
                    g.drawRegion(cachedImages[this.cacheGroup][frameIdx], 0, 0, width, height, offset, x, y, 20);
                }
            } else {
                if (this.kind == 0 || this.kind == 1) rgb = this.decodePixels(frameIdx, transform, colorTables[this.paletteIndex]);
                else rgb = this.decodePixels(frameIdx, transform, this.palettes[this.paletteIndex]);
                // drawRGB is given a start inside the pixel array to clip a negative x or y.
                // Example: width 20, x -5, y -3 starts at offset 5 + 60 = 65 and draws 15 columns
                // and height - 3 rows at 0, 0.
                if (x >= 0) {
                    if (y >= 0) {
                        g.drawRGB(rgb, 0, width, x, y, width, height, true);
                    } else {
                        g.drawRGB(rgb, -y * width, width, x, 0, width, height + y, true);
                    }
                } else if (y >= 0) {
                    g.drawRGB(rgb, -x, width, 0, y, width + x, height, true);
                } else {
                	g.drawRGB(rgb, -x - y * width, width, 0, 0, width + x, height + y, true);
                }
            }
        } else {
            // Bits 0 and 1 map to the same Sprite transforms as in the cache path, and bit 2 alone
            // to TRANS_ROT90 (5); anchor 0 is taken as the top left corner.
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            if ((transform & 1) != 0) {
                if ((transform & 2) != 0) {
                    g.drawRegion(image, 0, 0, imageWidth, imageHeight, 3, x, y, 0);
                } else {
                    g.drawRegion(image, 0, 0, imageWidth, imageHeight, 2, x, y, 0);
                }
            } else if ((transform & 2) != 0) {
                g.drawRegion(image, 0, 0, imageWidth, imageHeight, 1, x, y, 0);
            } else if ((transform & 4) != 0) {
                g.drawRegion(image, 0, 0, imageWidth, imageHeight, 5, x, y, 0);
            } else {
                g.drawRegion(image, 0, 0, imageWidth, imageHeight, 0, x, y, 0);
            }
        }
    }

    /**
     * Expands frame frameIdx from rleData through palette into pixelBuffer and returns that shared
     * buffer, or null when the RLE data is gone or palette is null. Each code byte carries a
     * palette index in its low indexShift bits and a run of (code >> indexShift) + 1 pixels; with
     * shift 4, code 0x35 writes palette[5] four times.
     */
    private int[] decodePixels(int frameIdx, int transform, int[] palette) {
        int[] palette_ = palette;
        if (this.rleData != null && this.rleOffsets != null) {
            int width = this.widths[frameIdx] & 255;
            int height = this.heights[frameIdx] & 255;
            int[] pixels = pixelBuffer;
            if (palette_ == null) return null;
            byte[] rle = this.rleData;
            int writePos = 0;
            int readPos = rleOffsets[frameIdx];
            int size = width * height;
            if ((transform & 1) != 0) {
                // Decode and flip horizontally: each row is written right to left
                int col = width;
                while (size > 0) {
                    int code = rle[ readPos++ ] & 255;
                    int color = palette_[ code & indexMask ];
                    int repeat = code >> indexShift;
                    size -= repeat + 1;
                    // col counts down from width and each pixel lands at writePos + col; when col
                    // reaches 0, writePos advances one row, so a run may cross a row end.
                    while (repeat-- >= 0) {
                        --col;
                        pixels[writePos + col] = color;
                        if (col <= 0) {
                            col = width;
                            writePos += width;
                        }
                    }
                }
            } else {
                // Without a flip the runs are written in order until width times height pixels are
                // filled.
                while (writePos < size) {
                    int code = rle[ readPos++ ] & 255;
                    int color = palette_[ code & indexMask ];
                    for (int repeat = code >> indexShift; repeat-- >= 0; ) {
                        pixels[ writePos++ ] = color;
                    }
                }
            }
            return pixels;
        }
        return null;
    }
    
    final void setPalette(int paletteIndex) {
        this.paletteIndex = paletteIndex;
    }

    /**
     * Fills colorTables[paletteIdx] from 32-entry rows of paletteColors. mainColor supplies slots
     * 0, 12 to 20 and 31, accentColor slots 1 to 4 and 29, shadowColor slots 5 to 8, outlineColor
     * slots 9 to 11, and slots 21 to 23 come from row 3, entries 21 to 23. Example: mainColor 19
     * reads slot 16 from index 608 + 16 = 624.
     */
    public static void buildColorTable(int paletteIdx, int mainColor, int accentColor, int shadowColor, int outlineColor, boolean flip, int altColor) {
        // -1 and -3 fill slots 0 to 31 with one opaque color, make slot 31 transparent and return
        // without reading the other arguments; -2 zeroes the slots and goes on with the other
        // arguments.
        if (mainColor == -1) {
            for (int i = 0; i < 32; ++i)
            	colorTables[paletteIdx][i] = -16777216;
            colorTables[paletteIdx][31] = 0;
            return;
        } else if (mainColor == -3) {
            for (int i = 0; i < 32; ++i)
            	colorTables[paletteIdx][i] = -10526881;
            colorTables[paletteIdx][31] = 0;
            return;
        } else if (mainColor == -2) {
            for (int i = 0; i < 32; ++i) 
            	colorTables[paletteIdx][i] = 0;
        } else {
            for (int i = 16; i < 21; ++i) 
            	colorTables[paletteIdx][i] = GameCanvas.shortToColor(paletteColors[(mainColor << 5) + i]);
            for (int i = 12; i < 15; ++i) 
            	colorTables[paletteIdx][i] = GameCanvas.shortToColor(paletteColors[(mainColor << 5) + i]);
            colorTables[paletteIdx][15] = GameCanvas.shortToColor(paletteColors[(mainColor << 5) + 15]);
            colorTables[paletteIdx][31] = GameCanvas.shortToColor(paletteColors[(mainColor << 5) + 31]);
            if (paletteIdx == 2) {
            	// Table 2 takes slot 0 from row 6, entry 0, instead of from mainColor.
            	colorTables[paletteIdx][0] = GameCanvas.shortToColor(paletteColors[192]);
            } else {
            	colorTables[paletteIdx][0] = GameCanvas.shortToColor(paletteColors[mainColor << 5]);
            }
        }
        for (int i = 1; i < 5; ++i)
        	colorTables[paletteIdx][i] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + i]);
        colorTables[paletteIdx][29] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 4]);
        for (int i = 9; i < 12; ++i)
        	colorTables[paletteIdx][i] = GameCanvas.shortToColor(paletteColors[(outlineColor << 5) + i]);
        for (int i = 5; i < 9; ++i)
        	colorTables[paletteIdx][i] = GameCanvas.shortToColor(paletteColors[(shadowColor << 5) + i]);
        // flip takes slots 26 to 28 from the accent row instead of main row entries 17 to 19;
        // altColor, when 0 or more, supplies slots 24 and 25, and slot 28 too when flip is set.
        if (flip) {
            if (altColor >= 0) {
            	colorTables[paletteIdx][28] = GameCanvas.shortToColor(paletteColors[(altColor << 5) + 28]);
            	colorTables[paletteIdx][24] = GameCanvas.shortToColor(paletteColors[(altColor << 5) + 24]);
            	colorTables[paletteIdx][25] = GameCanvas.shortToColor(paletteColors[(altColor << 5) + 25]);
            } else {
            	colorTables[paletteIdx][28] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 4]);
            	colorTables[paletteIdx][24] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 3]);
            	colorTables[paletteIdx][25] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 4]);
            }
            colorTables[paletteIdx][26] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 2]);
            colorTables[paletteIdx][27] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 3]);
        } else {
        	colorTables[paletteIdx][26] = GameCanvas.shortToColor(paletteColors[(mainColor << 5) + 17]);
        	colorTables[paletteIdx][27] = GameCanvas.shortToColor(paletteColors[(mainColor << 5) + 18]);
        	colorTables[paletteIdx][28] = GameCanvas.shortToColor(paletteColors[(mainColor << 5) + 19]);
            if (altColor >= 0) {
            	colorTables[paletteIdx][24] = GameCanvas.shortToColor(paletteColors[(altColor << 5) + 24]);
            	colorTables[paletteIdx][25] = GameCanvas.shortToColor(paletteColors[(altColor << 5) + 25]);
            } else {
            	colorTables[paletteIdx][24] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 3]);
            	colorTables[paletteIdx][25] = GameCanvas.shortToColor(paletteColors[(accentColor << 5) + 4]);
            }
        }
        colorTables[paletteIdx][21] = GameCanvas.shortToColor(paletteColors[117]);
        colorTables[paletteIdx][22] = GameCanvas.shortToColor(paletteColors[118]);
        colorTables[paletteIdx][23] = GameCanvas.shortToColor(paletteColors[119]);
    }

    /**
     * Resets the clip to the full 240 by 320 area and draws a composite frame; the palette applies
     * only to kinds 0 to 3, so other kinds keep their current paletteIndex, and a value with bit 7
     * set also sets the hide flag drawComposite reads.
     */
    public final void drawCompositeWithPalette(Graphics g, int x, int y, boolean flipH, boolean flipV, int frameIndex, int paletteIndex) {
        g.setClip(0, 0, 240, 320);
        if (this.kind == 0 || this.kind == 1 || this.kind == 2 || this.kind == 3) {
        	this.paletteIndex = paletteIndex;
        }
        this.drawComposite(g, frameIndex, x, y, (flipH ? 1 : 0) | (flipV ? 2 : 0), 0,0);
    }

    /**
     * Same clip reset, then draws step frameIndex of sequence entry entryIdx untransformed, with
     * kinds 0 to 3 forced to palette 0.
     */
    public final void drawSeqFrame(Graphics g, int entryIdx, int frameIndex, int x, int y, int offsetX, int offsetY) {
        g.setClip(0, 0, 240, 320);
        if (this.kind == 0 || this.kind == 1 || this.kind == 2 || this.kind == 3) {
        	this.paletteIndex = 0;
        }
        this.drawSeqFrameTransformed(g, entryIdx, frameIndex, x, y, 0, 0, 0);
    }

    /**
     * Allocates each group's image array with the slot count parse accumulated and its key ring
     * with every entry -1 (empty), so every sheet must be parsed first; cursors are not reset
     * here, and normalSize sets only group 1's ring length.
     */
    public static void setCacheSize(int normalSize) {
        SpriteSheet.cacheSizes[1] = normalSize;
        for (int i = 0; i < 3; ++i) {
        	cachedImages[ i ] = new Image[SpriteSheet.cacheCounts[ i ]];
        	cacheKeys[ i ] = new short[cacheSizes[ i ]];
            for (int j = 0; j < cacheKeys[ i ].length; ++j) {
            	cacheKeys[ i ][ j ] = -1;
            }
        }
    }

    /**
     * Until setCacheSize runs again, drawFrame skips the ring cache because cacheKeys is null,
     * while the slot counts stay as they are.
     */
    public static void clearCache() {
        for (int i = 0; i < 3; ++i) {
        	cachedImages[ i ] = null;
        	cacheKeys[i] = null;
        	cacheCursor[i] = 0;
        }
    }

    /**
     * Decodes frames 456 to 459 with color table 0 and stores each in group 0 at its raw index and
     * at frameCount plus that index; frame 459 also goes to slot 99 past sheets[1].baseIndex. RLE
     * data and setCacheSize are needed first, and since these slots never enter cacheKeys, the
     * ring never evicts them.
     */
    public final void cacheSpecialFrames() {
        SpriteSheet sheet = sheets[1];
        int width = this.widths[459] & 255;
        int height = this.heights[459] & 255;
        Image image = Image.createRGBImage(this.decodePixels(459, 0, colorTables[0]), width, height, true);
        cachedImages[0][459] = (cachedImages[0][this.frameCount + 459] = (cachedImages[0][sheet.baseIndex + 99] = image));
        for (int frame = 456; frame < 459; ++frame) {
            width = this.widths[frame] & 255;
            height = this.heights[frame] & 255;
            cachedImages[0][frame] = (cachedImages[0][this.frameCount + frame] = Image.createRGBImage(this.decodePixels(frame, 0, colorTables[0]), width, height, true));
        }
    }

    /**
     * Fills this sheet's block for the current palette in its cache group, bypassing the ring so
     * these images are never evicted, then drops the RLE data; frames of other palettes can no
     * longer be decoded after that.
     */
    public final void cacheAllFrames() {
        int cacheBase = this.baseIndex + this.paletteIndex * this.frameCount;
        for (int frame = this.frameCount - 1; frame >= 0; --frame) {
            cachedImages[this.cacheGroup][cacheBase + frame] = Image.createRGBImage(this.decodePixels(frame, 0, this.palettes[this.paletteIndex]), this.widths[frame] & 255, this.heights[frame] & 255, true);
        }
        this.clearRleData();
    }
}
