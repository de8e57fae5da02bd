/*
 * Decodes a GIF byte stream into a directory of per-frame image files plus an info text file that
 * lists each frame's path and delay, which GifDisplayView later plays back. decode resets the
 * state, reads the header and optional global color table, then loops over blocks. Graphic control
 * extensions set the disposal, transparency and delay for the next image. Each image descriptor
 * triggers LZW decoding, compositing onto the prior canvas, saving and a listener callback. The
 * parsing state lives in fields shared by the read methods, and any step that sets status to
 * non-zero ends the block loop.
 */
package com.qihoo360.reader.gif;

import android.graphics.Bitmap;

import com.qihoo360.reader.cache.BitmapDecoder;
import com.qihoo360.reader.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class GifDecoder {

	/** 错误码（正常时为0）: 格式错误 **/
	private static final int STATUS_FORMAT_ERROR = 1;
	/** 错误码（正常时为0）: 内存不足 **/
	private static final int STATUS_NO_MEMORY    = 2;
	/** 错误码（正常时为0）: 文件写入失败 **/
	private static final int STATUS_SAVE_FAILED  = 3;

	/**
	 * Ends with / after setOutputDir, so file names are appended to it directly.
	 */
	private String outputDir = "";   /* 帧图路径 */
	/**
	 * Holds one line per saved frame: the path, a space, the delay in ms and a newline; saveInfo
	 * writes it out as the info file.
	 */
	private String infoText  = "";   /* 信息字符串（用以写入文件：帧图路径，帧图延迟） */
	private InputStream input = null;/* 输入流 */
	private int status;              /* 错误码（正常时为0） */
	/**
	 * Counts the frames saved so far and is incremented before naming, so the first file is
	 * frame_1.jpg, matching firstFramePath.
	 */
	private int frameCount;          /* 帧编号 */

	private boolean hasGlobalTable;     /* 全局颜色表标识 */
	private int globalTableSize;        /* 全局颜色表大小 */
	private int[] globalColors = null;  /* 全局颜色数组 */
	private int[] localColors  = null;  /* 局部颜色数组 */
	/**
	 * Points at localColors or globalColors itself, so zeroing the transparent entry changes that
	 * table until the entry is restored.
	 */
	private int[] activeColors = null;  /* 帧图活动颜色数组 */
	private int screenWidth;            /* Gif动图宽度 */
	private int screenHeight;           /* Gif动图高度 */

	private int frameLeft;     /* 帧图的左上角位置[left, top]，以像素为单位 */
	private int frameTop;
	private int frameWidth;    /* 帧图宽度 */
	private int frameHeight;   /* 帧图高度 */

	private int lastLeft;      /* 记下前一帧的左上角位置 */
	private int lastTop;       /* 记下前一帧的左上角位置 */
	private int lastWidth;     /* 记下前一帧的宽度 */
	private int lastHeight;    /* 记下前一帧的高度 */

	private byte[] indexPixels;/* 位图索引(编码)数组 */
	private byte[] pixelStack; /* [LZW算法]解码栈 */
	private short[] codePrefix;/* [LZW算法]编码前缀 */
	private byte[] codeSuffix; /* [LZW算法]编码后缀 */
	/**
	 * A sub-block's length byte is at most 255, so one sub-block always fits.
	 */
	private byte[] block = new byte[256]; /* Gif图像数据块（最多容纳256个字节的数据） */
	private int blockSize = 0;            /* 当前数据子块的字节数 */

	private int loopCount = 1;  /* 循环次数 */
	private int disposal  = 0;  /* 图片显示类型 */
	private int lastDisposal  = 0;   /* 前一图片显示类型 */
	private boolean hasTransparency = false; /* 透明色标志位 */
	private int delay = 0;      /* 帧延时 */
	private int transparentIndex; /* 透明色索引值 */
	private int bgIndex;        /* 背景色【全局】索引值 */
	private int bgColor;        /* 背景色 */
	private int lastBgColor;    /* 前一帧的背景色 */
	private int pixelAspect;    /* Gif图像像素纵横比 */

	private boolean hasLocalTable; /* 局部颜色表标识 */
	private int localTableSize;    /* 局部颜色表大小 */
	private boolean interlaced;    /* 隔行存储标识 */

	private FrameListener listener = null; /* 已解码帧图监听器 */
	
	/** 
	 * 最近解码的帧图，渲染下一帧时使用，最多保留2份
	 */
	private ArrayList recentFrames = new ArrayList(2);
	
	/**
	 * gif文件，第一帧图路径<br/>
	 * @param dirPath gif文件所在目录
	 * @return 第一帧图的（本地）路径
	 */
	public static String firstFramePath(String dirPath) {
		/* 确保文件夹路径是标准的，以/结尾 */
		if (!dirPath.endsWith("/")) {
			dirPath += "/";
		}
		return dirPath + "frame_1.jpg";
	}
	
	/**
	 * 对目录path下的第一帧图与info调用LogUtils.copyFile
	 * @param path gif文件所在目录
	 * @param info 目标参数
	 */
	public static void writeTextToFirstFrame(String path, String info){
		LogUtils.copyFile(firstFramePath(path), info);
	}

	/**
	 * 读取颜色表<br/>
	 * @param ncolors 颜色表的大小
	 * @return 根据颜色表大小，对应生成的颜色数组ARGB，alpha值是0xff；读取不足时为null
	 */
	private int[] readColorTable(int ncolors) {
		// Each entry takes 3 bytes (R, G, B), so a 256-color table reads 768 bytes.
		int nbytes = 3 * ncolors;
		int[] table = null;
		int c; /* 读取字节数 */
		byte[] colorsbuf = new byte[nbytes];
		try {
			c = 0;
			while (c < nbytes) {
				// read may return fewer bytes than asked, so the loop repeats; -1 ends the stream
				// early and leaves c short.
				int count = input.read(colorsbuf, c, nbytes - c);
				if (count == -1) { break; }
				c += count;
			}
		} catch (Exception e) {
			c = 0;
			LogUtils.logDebug("gifOpenHelper", LogUtils.stackTraceToString(e));
		}

		if (c < nbytes) {
			/* 当前Gif文件格式错误 */
			status = GifDecoder.STATUS_FORMAT_ERROR;
		} else {
			// The array always has 256 entries whatever ncolors is, so any 8-bit index stays in
			// range. Entries past ncolors stay 0, and renderFrame treats them like the transparent
			// color.
			table = new int[256];
			int i = 0; /* ARGB数组索引值 */
			int j = 0; /* byte数组索引值 */
			/* 将RGB字节以0xff alpha值转换为ARGB保存 */
			while (i < ncolors) {
				int red = colorsbuf[j++] & 0xff;
				int green = colorsbuf[j++] & 0xff;
				int blue = colorsbuf[j++] & 0xff;
				table[i++] = 0xff000000
						| (red << 16)
						| (green << 8) | blue;
			}
		}
		return table;
	}
	
	/**
	 * @param dirPath 存放帧图的文件夹目录路径
	 * @return 是否存在已解码的帧图
	 */
	public static boolean hasCachedFrames(String dirPath) {
		File dir = new File(dirPath);
		if (dir.exists() && dir.isDirectory()) {
			// dirPath is joined to info with no separator, so the path must already end in /. The
			// file exists only once decode has saved at least one frame and written the list.
			File file = new File(dirPath + "info");
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置解码缓存目标目录，按需创建目录<br/>
	 * @param path 缓存目录路径
	 */
	private void setOutputDir(String path) {
		outputDir = path;
		if (!outputDir.endsWith("/")) {
			outputDir += "/";
		}
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			// mkdirs also creates missing parent directories; its result is not checked here, so a
			// failure appears later when saving.
			dir.mkdirs();
		}
	}

	/**
	 * 将当前帧的颜色索引合成至帧图中<br/>
	 * @return 合成的帧图Bitmap对象
	 */
	private Bitmap renderFrame() {

		Bitmap image = null;
		
		// The canvas-sized buffer starts all 0. With no base image, the frame is composited over
		// that.
		int[] pixels = new int[screenWidth * screenHeight]; /* 当前图片位图像素数组 */

		/* 按前一帧的处置方式准备底图，0表示不处理 */
		if (lastDisposal > 0) {
			// The previous frame's disposal picks the base: 3 uses the frame before it, 1 and 2
			// use the previous frame, and 0 (previous image had no graphic control) starts from
			// the empty buffer.
			if (lastDisposal == 3) {
				/* 恢复为前一帧之前的帧图 */
				if (recentFrames.size() >= 2) {
					image = (Bitmap)recentFrames.get(recentFrames.size() - 2);
				}
			} else {
				/* 以前一帧的帧图为底图 */
				if (recentFrames.size() > 0) {
					image = (Bitmap)recentFrames.get(recentFrames.size() - 1);
				}
			}
			
			if (image != null) {
				/* 将底图的像素复制到当前帧的像素数组中 */
				image.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
				if (lastDisposal == 2) {
					/* 前一帧区域用背景色填充，有透明色时用透明 */
					int col = !hasTransparency ? lastBgColor : 0x00000000;
					for (int i = 0; i < lastHeight; i++) {
						int line = lastTop + i;
						if (line >= screenHeight) { break; }
						int rowStart = line * screenWidth;
						int j = rowStart + lastLeft;
						int end = Math.min(j + lastWidth, rowStart + screenWidth); // 终点不超出当前行
						for (int k = j; k < end; k++) {
							pixels[k] = col;
						}
					}
				}
			}
		}
		// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, then every 2nd from 1. With frameHeight 10, the source rows land on canvas rows
		// 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int pass = 1;
		int inc = 8;
		int iline = 0;
		/* 设置当前帧 */
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlaced) {
				/* 隔行存储时按4遍扫描计算实际行号 */
				if (iline >= frameHeight) {
						switch (++pass) {
							case 2: iline = 4; break;
							case 3: iline = 2; inc = 4; break;
							case 4: iline = 1; inc = 2; break;
							default: break;
						}
					}
				line = iline;
				iline += inc;
			}
			line += frameTop;
			if (line < screenHeight) {
				int k = line * screenWidth;
				int dx = k + frameLeft; // 绘制起点位置
				int dlim = dx + frameWidth; // 绘制终点位置
				if (k + screenWidth < dlim) { dlim = k + screenWidth; } // 终点不超出当前行
				// Source row i always starts at i*frameWidth in indexPixels, wherever interlacing
				// places it on the canvas.
				int sx = i * frameWidth; // 帧图编码起点位置
				while (dx < dlim) {
					/* 处理一个像素后，下一个帧图编码位置后移一位 */
					int index = ((int) indexPixels[sx++]) & 0xff;
					int col = activeColors[index];
					/* 透明像素保留底图颜色 */
					if (col != 0) {
						pixels[dx] = col;
					}
					dx++;
				}
			}
		}
		/* 当前帧的像素数组转换为RGB_565格式的位图对象 */
		image = BitmapDecoder.createBitmap(pixels, screenWidth, screenHeight, Bitmap.Config.RGB_565);
		return image;
	}

	/**
	 * 对图片的LZW解码<br/>
	 * LZW即Lempel-Ziv-Welch字典编码  </p>
	 */
	private void decodeLzw() {
		/* 预先分配足够大小的字节数组内存 */
		int dataSize = frameWidth * frameHeight;
		// The buffer is reused across frames and only ever grown; this frame reads only the first
		// dataSize bytes.
		if (indexPixels == null || indexPixels.length < dataSize) {
			indexPixels = new byte[dataSize]; // 颜色索引数组
		}
		if (codePrefix == null) {
			// 4096 entries cover every 12-bit code.
			codePrefix = new short[4096];
		}
		if (codeSuffix == null) {
			codeSuffix = new byte[4096];
		}
		if (pixelStack == null) {
			pixelStack = new byte[4096 + 1];
		}

		/* 结构：最小编码长度+数据子块 */
		int lzwMinCodeSize = readByte();  
		// Codes start at lzwMinCodeSize+1 bits and grow to at most 12. Example: a minimum size of
		// 2 gives clear code 4, end code 5, first free code 6, and 3-bit codes with mask 7.
		if (lzwMinCodeSize > 11) { /* 编码长度超过12位的表，文件格式错误 */
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int clear = 1 << lzwMinCodeSize;  // 清除码
		int endOfInformationCode = clear + 1; // 结束码
		int availableCode = clear + 2; // 下一个可用编码
		int oldCode = -1; // 上一个编码，-1表示未设置
		int codeBitSize = lzwMinCodeSize + 1;
		int codeMask = (1 << codeBitSize) - 1;

		/* 初始化基本编码前缀与后缀码 */
		for (int code = 0; code < clear; code++) {
			codePrefix[code] = 0; /* 将前缀码群置位0 */
			codeSuffix[code] = (byte) code; /* [0,clear-1]编码自身 */
		}
		
		int bitBuffer = 0;  /* 待取码的位缓存 */
		int bits  = 0;    /* 位缓存中的位数 */
		int stackTop = 0;/* 解码栈索引指示变量 */
		int firstChar = 0;
		int blockPos = 0;
		int readCode  = 0;
		int current = 0;
		int blockRemaining = 0;  /* 当前数据子块剩余的字节数 */
		
		// Each pass either tops up the bit buffer, or reads one code and pushes its expanded
		// string onto pixelStack, or pops one index into indexPixels. Strings are pushed in
		// reverse, so popping yields them in order.
		while (current < dataSize) {

			if (stackTop == 0) {
				if (bits < codeBitSize) {
					/* 位缓存不足一个编码，继续读入字节 */
					if (blockRemaining == 0) {
						/* 读取下一个数据子块 */
						blockRemaining = readBlock();
						if (blockRemaining <= 0) {
							break;
						}
						blockPos = 0;
					}
					// New bytes go above the bits already held, so codes are taken
					// least-significant bit first.
					bitBuffer += (((int) block[blockPos]) & 0xff) << bits;
					bits += 8;    /* 累计码长 */
					blockPos++;  /* 编码索引自增 */
					blockRemaining--; /* 剩余编码可用长度 */
					continue;
				}
				readCode = bitBuffer & codeMask;
				bitBuffer >>= codeBitSize;
				bits -= codeBitSize;
				/* 编码越界或遇到结束码则停止 */
				if (readCode > availableCode || readCode == endOfInformationCode) {
					break;
				}
				
				if (readCode == clear) {
					/* 清除码：重置码长与可用编码 */
					codeBitSize = lzwMinCodeSize + 1;
					codeMask = (1 << codeBitSize) - 1;
					availableCode = clear + 2; 
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a literal index, so it is output directly and
				// becomes the prefix of the next entry.
				if (oldCode == -1) {
					/* 上一个编码未曾设置 */
					pixelStack[stackTop++] = codeSuffix[readCode];/* 向栈顶加入新的码 */
					oldCode = readCode;
					firstChar = readCode;
					continue;
				}
				
				int inCode = readCode; /* 取出编码 */
				// The string for a code not yet added is the previous string plus its own first
				// character. That character is pushed first because the stack reverses the order.
				if (readCode == availableCode) { 
					pixelStack[stackTop++] = (byte) firstChar;/* 编码尚未入表时，先压入上一串的首字符 */
					readCode = oldCode;
				}
				// Codes above clear are added entries whose prefix chain is followed; codes below
				// clear are literal indices and end the walk.
				while (readCode > clear) {/* 沿前缀链展开编码串 */
					pixelStack[stackTop++] = codeSuffix[readCode];
					readCode = codePrefix[readCode];
				}
				firstChar = codeSuffix[readCode] & 0xff;
				// Once 4096 entries exist no more can be added, and this frame's decoding stops
				// here.
				if (availableCode >= 4096) { break; }
				pixelStack[stackTop++] = (byte) firstChar;
				codePrefix[availableCode] = (short) oldCode;
				codeSuffix[availableCode] = (byte) firstChar;
				availableCode++;
				/* 编码表填满当前码长时码长加一 */
				if ((availableCode & codeMask) == 0
						&& availableCode < 4096) {
					codeBitSize++;
					codeMask += availableCode;
				}
				oldCode = inCode;
			}

			/* 出栈一个像素索引 */
			stackTop--;
			indexPixels[current] = pixelStack[stackTop];
			current++;
		}
		/* 未解出的像素填入0 */
		Arrays.fill(indexPixels, current, dataSize, (byte) 0);
	}

	/**
	 * 读取一个字节<br/>
	 * @return 读取的字节（0-255），流结束时为-1
	 */
	private int readByte() {
		int curByte = 0;
		try {
			// At end of stream read returns -1, which is passed through; only an exception sets
			// the error status.
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR; 
		}
		return curByte;
	}

	/**
	 * 读取一个数据子块到block中<br/>
	 * @return 实际读取的字节数
	 */
	private int readBlock() {
		
		/* 读取当前数据子块字节长度 */
		blockSize = readByte();
		
		int pointer = 0;
		// A length byte of 0 is the block terminator: pointer stays 0 and the callers' sub-block
		// loops end.
		if (blockSize > 0) {                           /* 存在数据子块 */
			try {
				while (pointer < blockSize) {
					int count = input.read(block, pointer, blockSize - pointer);  /* 读取剩余长度 */
					if (count == -1) { break; }
					pointer += count;
				}
			} catch (Exception e) {
				LogUtils.logDebug("gifOpenHelper", LogUtils.stackTraceToString(e));
			}
			if (pointer < blockSize) {   /* 读取长度不足，读取异常 */
				status = STATUS_FORMAT_ERROR;
			}
		}
		return pointer;
	}

	/**
	 * 读取所有图像帧<br/>
	 */
	private void readFrames() {
		boolean done = false;
		// The loop ends at the trailer byte, or as soon as any read or an unknown introducer byte
		// sets status.
		while (!(done || hasError())) {

			switch(readByte()) {
				// Stray zero bytes between blocks are ignored.
				case 0:
					break;

				case 0x2c:   /* 图像描述块 */
					readFrame();
					break;

				case 0x3b:   /* GIF数据流的结尾 */
					done = true;
					break;

				case 0x21:   /* 扩展块 */
					switch (readByte()) {
						case 0xf9: /* 图形控制扩展 */
							readGraphicControl();
							break;

						case 0xff: /* 应用程序扩展 */
							readBlock();
							String app = "";
							
							// The application identifier is the first 11 bytes of the first
							// sub-block.
							for (int i = 0; i < 11; i++) { 
								app += (char)block[i];
							}
							// Only the NETSCAPE2.0 extension is parsed, for its loop count; other
							// application data is skipped.
							if (app.equals("NETSCAPE2.0")) {
								readLoopExtension();
							} else {
								skipBlocks();
							}
							break;

						/* 其他扩展，全部跳过 */
						default:
							skipBlocks();
							break;
					}
					break;

			default:
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	/**
	 * 读取图形控制扩展块<br/>
	 */
	private void readGraphicControl() {
		readByte(); /* 跳过块大小 */
		int packed = readByte();
		// Bits 2 to 4 of the packed byte hold the disposal method and bit 0 the transparency flag;
		// an unset disposal counts as 1, which keeps the frame as the next base.
		disposal = (packed & 0x1c) >> 2;
		if (disposal == 0) {  
			disposal = 1; /* 默认为1 */
		}
		hasTransparency = (packed & 1) != 0;  
		// Example: a stored value of 7 gives 70 ms.
		delay = readShort() * 10; // 延迟时间（1/100秒）转为毫秒
		transparentIndex = readByte(); // 透明色索引
		if (transparentIndex < 0) {
			status = STATUS_FORMAT_ERROR;
		}
		readByte(); /* 跳过块结束符 */
	}
	
	/**
	 * 读取Gif图像的文件头与逻辑屏幕描述块，有全局颜色表时一并读取<br/>
	 */
	private void readHeader() {
		String id = "";
		// Reads six bytes, "GIF" plus the version; only the GIF prefix is checked.
		for (int i = 0; i < 6; i++) { 
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) { 
			status = STATUS_FORMAT_ERROR; return;
		}
		readLogicalScreen();
		if (hasGlobalTable && !hasError()) {
			globalColors = readColorTable(globalTableSize);
			// bgColor is set only from the global table, and only when bgIndex falls inside it.
			if (globalColors != null && bgIndex >= 0 && bgIndex < globalColors.length) {
				bgColor = globalColors[bgIndex];
			}
		}
	}

	/**
	 * 读取一帧图像：图像描述块、可选的局部颜色表与LZW压缩数据<br/>
	 */
	private void readFrame() {
		frameLeft   = readShort();
		frameTop    = readShort();
		frameWidth  = readShort();
		frameHeight = readShort();
		// readShort returns a negative value whenever either byte hits end of stream, so negative
		// fields mark truncated input.
		if (frameLeft < 0 || frameTop < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasLocalTable  = (packed & 0x80) != 0;/* 局部颜色表标记 */
		interlaced     = (packed & 0x40) != 0;/* 隔行标记 */
		// 2 << n equals 2^(n+1): 0 gives 2 colors and 7 gives 256.
		localTableSize = 2 << (packed & 7);   /* 局部颜色表大小 */
		if (hasLocalTable) {
			localColors  = readColorTable(localTableSize);
			activeColors = localColors; /* 帧图使用局部表颜色 */
		} else {/* 帧图使用全局颜色表 */
			activeColors = globalColors;
			// A background index equal to the transparent index turns the disposal-2 fill color
			// into 0.
			if (bgIndex == transparentIndex) { 
				bgColor = 0; /* 设置背景色为透明 */
			}
		}
		/* 临时将透明色置为0 */
		int save = 0;
		if (hasTransparency && activeColors != null) {
			save = activeColors[transparentIndex];
			activeColors[transparentIndex] = 0;
		}
		if (activeColors == null) {
			status = STATUS_FORMAT_ERROR;
		}
		if (hasError()) { return; }
		/* 利用LZW解码解码源数据 */
		decodeLzw();
		
		// Consumes any data sub-blocks the LZW step left unread, up to the zero terminator.
		skipBlocks();
		if (hasError()) { return; }
		
		// Incremented before rendering, so file names and listener numbers start at 1.
		frameCount++;
		Bitmap image = renderFrame();	
		if (image != null) {
			String fileName = "frame_" + frameCount + ".jpg";
			String filePath = outputDir + fileName;
			if (BitmapDecoder.saveBitmap(image, filePath, 60)) {
				/* 记录帧图存储路径 */
				infoText += filePath + " " + delay + "\n";
				/* 释放旧的帧图对象，将新得到的替换掉 */
				while (recentFrames.size() >= 2) {
					Bitmap bitmap = (Bitmap)recentFrames.get(0);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					recentFrames.remove(0);
				}
				recentFrames.add(image);
				/* 回调监听器 */
				if (listener != null) {
					// The listener gets the same bitmap kept in recentFrames, which is recycled
					// when the frame two numbers later is saved, or on release.
					listener.onFrame(image, frameCount);
				}
				if (hasTransparency) {
					activeColors[transparentIndex] = save;
				}
				resetFrameState();
			} else {
				status = STATUS_SAVE_FAILED; /* 文件写入失败 */
			}
		} else {
			status = STATUS_NO_MEMORY; /* 位图创建失败 */
		}
	}

	/**
	 * 读取逻辑屏幕描述块<br/>
	 */
	private void readLogicalScreen() {
		screenWidth  = readShort(); /* 读取画布宽度 */
		screenHeight = readShort(); /* 读取画布高度 */
		if (screenWidth <= 0 || screenHeight <= 0
				|| (long) screenWidth * screenHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
		}
		int packed = readByte();
		hasGlobalTable  = (packed & 0x80) != 0; // 全局颜色表标记
		globalTableSize = 2 << (packed & 7);  // 全局颜色表大小 = 2^(N+1)
		bgIndex = readByte();   /* 读取背景色索引 */
		pixelAspect = readByte(); /* 读取GIF图片像素纵横比。 */
	}
	
	/**
	 * 读取Netscape扩展块的循环<br/>
	 */
	private void readLoopExtension() {
		do {
			readBlock(); 
			// A sub-block whose first byte is 1 carries a little-endian loop count in the next two
			// bytes: bytes 3 and 0 give 3.
			if (block[0] == 1) {   // 子块标识为1时，后两个字节为循环次数
				loopCount = ((int) block[1]) & 0xff | (((int) block[2]) & 0xff) << 8;
			}
		} while (blockSize > 0 && !hasError());
	}
	
	/**
	 * 读取双字节的正整数（低字节在前）
	 * @return 读取的双字节正整数，0-65535 
	 */
	private int readShort() {
		// Little-endian: bytes 0x40 and 0x01 give 0x140 = 320.
		return readByte() | (readByte() << 8); 
	}
	
	/**
	 * Copies this frame's geometry, disposal and background into the last* fields for the next
	 * renderFrame, then clears the per-frame control values. An image without its own graphic
	 * control therefore gets disposal 0, no transparency and delay 0.
	 */
	private void resetFrameState() {
		lastDisposal = disposal;

		lastLeft   = frameLeft;
		lastTop    = frameTop;
		lastWidth  = frameWidth;
		lastHeight = frameHeight;

		lastBgColor = bgColor;

		disposal = 0;
		hasTransparency = false;
		delay = 0;
		localColors = null;
	}

	/**
	 * 跳过数据子块读取
	 */
	private void skipBlocks() {
		do { 
			readBlock();
		} while (blockSize > 0 && !hasError());
	}

	/**
	 * 保存信息文件<br/>
	 * @return 是否保存成功
	 */
	private boolean saveInfo() {
		boolean success = false;
		try {
			// Replaces any earlier info file; it is written after all frames, so it lists every
			// saved frame.
			FileOutputStream out = new FileOutputStream(new File(outputDir + "info"));
			out.write(infoText.getBytes());
			out.flush();
			out.close();
			success = true;
		} catch (Exception e) {
			LogUtils.logDebug("gifOpenHelper", LogUtils.stackTraceToString(e));
		}
		return success;
	}

	/**
	 * 解码gif图像文件<br/>
	 * @param in       输入流
	 * @param outDir   解码文件输出路径
	 * @param listener 帧图监听器
	 * @return 解码完成的状态（0-正常，1-格式错误，2-内存不足，3-保存失败）
	 */
	public int decode(InputStream in, String outDir, FrameListener listener) {
		this.listener = listener;
		reset();/* 重新初始化为默认状态 */
		setOutputDir(outDir);/* 设置输出目录 */
		if (in != null) {
			input = in;
			readHeader(); /* 读取Gif文件头 */
			if (!hasError()) {
				/* 读取图像序列 */
				readFrames();
				// A stream that parses but holds no image is still a format error. With at least
				// one frame the info file is written even if a later frame failed, and status
				// keeps that earlier error.
				if (frameCount <= 0) {
					status = STATUS_FORMAT_ERROR; /* 非正常文件 */
				} else if (!saveInfo()) {
					status = STATUS_SAVE_FAILED;  /* Gif动图信息数据保存失败 */
				}
			}
		} else {
			status = STATUS_NO_MEMORY; /* Gif文件输入流异常 */
		}
		try {
			// With a null stream this throws NullPointerException, which the catch below logs.
			in.close();
		} catch (Exception e) {
			LogUtils.logDebug("gifOpenHelper", LogUtils.stackTraceToString(e));
		}
		return status;
	}

	/**
	 * 判断当前解码状态是否有误<br/>
	 * @return 当前解码过程是否出错
	 */
	public boolean hasError() {
		return status != 0;
	}

	/**
	 * 重新初始化为默认状态<br/>
	 */
	public void reset() {
		status = 0;           /* 正常解码 */
		frameCount = 0;       /* 图像总张数 */
		globalColors = null;  /* 全局颜色表 */
		localColors  = null;  /* 局部颜色表 */
		recentFrames.clear(); /* 清除已有帧图列表 */
	}

	/**
	 * 将解码对象的资源释放<br/>
	 */
	public void release() {
		// Drops the LZW buffers so a later decode allocates them again, and recycles the kept
		// bitmaps, including those passed to the listener.
		codePrefix = null;
		codeSuffix = null;
		pixelStack = null;
		indexPixels = null;
		for (Bitmap bitmap : (ArrayList<Bitmap>) recentFrames) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		recentFrames.clear();
		recentFrames = null;
	}
}
