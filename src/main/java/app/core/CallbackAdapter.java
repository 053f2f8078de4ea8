/*
 * Gives one class several unrelated jobs, and the kind value and payload object chosen at
 * construction decide which job each instance can do. Each method casts payload to the type it
 * needs, so a method only works on an instance built with the matching payload. The jobs are:
 * decoding a Data Matrix bit grid into text with Reed-Solomon correction; loading flag overrides
 * from a file once per process, only on debug-signed builds; reading a cached settings JSON file;
 * passing auth errors and responses on to a bb_2 payload; backing off token refreshes after
 * network failures; and completing a task from a settings result.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import app.results.LocationResultHolder;
import app.results.SettingsResult;

import auth.StatusMapper;
import auth.TokenRefresher;

import barcode.BitMatrix;
import barcode.DecoderResult;

import collection.ArrayMap;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.bb_2;
import com.google.android.gms.internal.firebase_auth_api.dc_2;
import com.google.android.gms.internal.firebase_auth_api.j1_2;
import com.google.android.gms.internal.firebase_auth_api.mb_2;
import com.google.android.gms.internal.firebase_auth_api.rd_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.gms.internal.measurement.x4_2;
import com.google.android.gms.internal.measurement.z4_2;
import com.google.android.gms.internal.measurement.zzif;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.datamatrix.decoder.DecodedBitStreamParser;

import common.OtpTimer;
import common.ResultCallback;

import datamatrix.BitMatrixParser;

import galois.GaloisField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import logging.Logger;

import okhttp3.a0_2;

import org.json.JSONObject;

import persistence.FileStore;

import reedsolomon.ReedSolomonDecoder;

import tasks.FailureListener;
import tasks.TaskSource;

public final class CallbackAdapter
  implements j1_2, dc_2, z4_2, ResultCallback, FailureListener
{
  /**
   * Selects the role of the instance; toString and the first constructor branch on it, while the
   * other methods rely on the caller pairing them with the right payload.
   */
  public final int kind;
  
  /**
   * Holds the role's state. Depending on the constructor this is a collection, a decoder, a file,
   * a context, a URL or a callback target, and each method casts it without checking.
   */
  public final Object payload;
  
  /**
   * Builds the payload from kind alone. Kind 10 gives a Reed-Solomon decoder over the Data Matrix
   * field, 12 an ArrayList, 13 a LinkedHashSet, and any other value an ArrayDeque.
   */
  public CallbackAdapter(int kind)
  {
    this.kind = kind;
    if (kind != 10)
    {
      if (kind != 12)
      {
        if (kind != 13)
        {
          this.payload = new ArrayDeque();
          return;
        }
        this.payload = new LinkedHashSet();
        return;
      }
      this.payload = new ArrayList();
      return;
    }
    this.payload = new ReedSolomonDecoder(GaloisField.DATA_MATRIX_FIELD_256);
  }
  
  /**
   * Used when the caller already owns the payload, for example a Context for zza, a TaskSource for
   * onResult or an OtpTimer for onRefreshFailure.
   */
  public CallbackAdapter(Object payload, int kind)
  {
    this.kind = kind;
    this.payload = payload;
  }
  
  /**
   * Fixes kind at 8 and points payload at the settings file inside the store's files directory,
   * which is what readCachedSettings reads.
   */
  public CallbackAdapter(FileStore fileStore)
  {
    this.kind = 8;
    this.payload = new File(fileStore.filesDir, "com.crashlytics.settings.json");
  }
  
  /**
   * Needs the kind-12 ArrayList payload; a key of "a" and a value of 1 store the entry "a=1".
   */
  public final void addPair(String key, Object value)
  {
    ((ArrayList)this.payload).add(key + "=" + value);
  }
  
  public final void addValue(Object value)
  {
    ((ArrayList)this.payload).add(String.valueOf(value));
  }
  
  /**
   * Needs the kind-10 decoder payload. It works in three stages: it reads codewords from the
   * mapping grid, splits them into interleaved blocks and corrects each block, then merges the
   * data bytes and parses them into text.
   */
  public final DecoderResult decode(BitMatrix matrix)
    throws ChecksumException, FormatException
  {
    BitMatrixParser parser = new BitMatrixParser(matrix);
    com.google.zxing.datamatrix.decoder.b_2 version = (com.google.zxing.datamatrix.decoder.b_2)parser.version;
    // The version's total codeword count sizes the buffer, and the walk must fill it exactly.
    int totalCodewords = version.g;
    byte[] codewords = new byte[totalCodewords];
    BitMatrix mappingMatrix = (BitMatrix)parser.mappingBitMatrix;
    int numRows = mappingMatrix.height;
    int numColumns = mappingMatrix.width;
    int column = 0;
    boolean corner1Read = false;
    int resultOffset = 0;
    boolean corner2Read = false;
    boolean corner3Read = false;
    boolean corner4Read = false;
    // The diagonal walk starts at row 4, column 0, following the Data Matrix placement order.
    int row = 4;
    // Codewords are placed along diagonals; four corner layouts are read as special cases
    do
    {
      // Each corner reader packs eight modules into a byte, most significant bit first, then takes
      // the same (-2, +2) step as the normal walk so that the sweep carries on from there.
      if ((row == numRows) && (column == 0) && (!corner1Read))
      {
        int currentByte = parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0;
        currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(2, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(3, numColumns - 1, numRows, numColumns) ? 1 : 0);
        codewords[resultOffset++] = ((byte)currentByte);
        row -= 2;
        column += 2;
        corner1Read = true;
      }
      else if ((row == numRows - 2) && (column == 0) && ((numColumns & 0x3) != 0) && (!corner2Read))
      {
        // Taken only when the column count is not a multiple of 4.
        int currentByte = parser.readModule(numRows - 3, 0, numRows, numColumns) ? 1 : 0;
        currentByte = (currentByte << 1) | (parser.readModule(numRows - 2, 0, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 4, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 3, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        codewords[resultOffset++] = ((byte)currentByte);
        row -= 2;
        column += 2;
        corner2Read = true;
      }
      else if ((row == numRows + 4) && (column == 2) && ((numColumns & 0x7) == 0) && (!corner3Read))
      {
        // Taken only when the column count is a multiple of 8, and only once the walk has gone
        // four rows past the bottom at column 2.
        int currentByte = parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0;
        currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 3, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 3, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        codewords[resultOffset++] = ((byte)currentByte);
        row -= 2;
        column += 2;
        corner3Read = true;
      }
      else if ((row == numRows - 2) && (column == 0) && ((numColumns & 0x7) == 4) && (!corner4Read))
      {
        // Taken when the column count leaves 4 mod 8; with 12 columns, for example, 12 & 7 is 4
        // while 12 & 3 is 0, so this case applies instead of the second corner.
        int currentByte = parser.readModule(numRows - 3, 0, numRows, numColumns) ? 1 : 0;
        currentByte = (currentByte << 1) | (parser.readModule(numRows - 2, 0, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(2, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (parser.readModule(3, numColumns - 1, numRows, numColumns) ? 1 : 0);
        codewords[resultOffset++] = ((byte)currentByte);
        row -= 2;
        column += 2;
        corner4Read = true;
      }
      else
      {
        // Sweep upward diagonally
        do
        {
          // The mapping matrix marks modules already read, so a position is only read once and a
          // position outside the grid is skipped without using a codeword slot.
          if ((row < numRows) && (column >= 0) && (!((BitMatrix)parser.readMappingMatrix).get(column, row))) {
            codewords[resultOffset++] = ((byte)parser.readUtah(row, column, numRows, numColumns));
          }
          row -= 2;
          column += 2;
        } while ((row >= 0) && (column < numColumns));
        // Moves from the end of an upward diagonal to the start of the next downward one.
        row += 1;
        column += 3;
        // Sweep downward diagonally
        do
        {
          if ((row >= 0) && (column < numColumns) && (!((BitMatrix)parser.readMappingMatrix).get(column, row))) {
            codewords[resultOffset++] = ((byte)parser.readUtah(row, column, numRows, numColumns));
          }
          row += 2;
          column -= 2;
        } while ((row < numRows) && (column >= 0));
        // Moves from the end of a downward diagonal to the start of the next upward one.
        row += 3;
        column += 1;
      }
    } while ((row < numRows) || (column < numColumns));
    // A count different from the version's total means the grid did not match the expected layout.
    if (resultOffset != version.g) {
      throw FormatException.getFormatInstance();
    }
    com.google.zxing.datamatrix.decoder.b_2.b_3 ecBlocks = version.f;
    com.google.zxing.datamatrix.decoder.b_2.a_2[] ecBlockArray = ecBlocks.b;
    int totalBlocks = 0;
    for (com.google.zxing.datamatrix.decoder.b_2.a_2 ecBlock : ecBlockArray) {
      totalBlocks += ecBlock.a;
    }
    // Makes one block per repetition of each block group. Each block array holds that group's data
    // codewords followed by the shared number of error-correction codewords.
    com.google.zxing.datamatrix.decoder.a_2[] dataBlocks = new com.google.zxing.datamatrix.decoder.a_2[totalBlocks];
    int ecCodewords = ecBlocks.a;
    int dataBlockCount = 0;
    for (com.google.zxing.datamatrix.decoder.b_2.a_2 ecBlock : ecBlockArray)
    {
      for (int i = 0; i < ecBlock.a; i++)
      {
        int numDataCodewords = ecBlock.b;
        dataBlocks[dataBlockCount++] = new com.google.zxing.datamatrix.decoder.a_2(new byte[ecCodewords + numDataCodewords], numDataCodewords);
      }
    }
    // This is the first block's data count, and the shorter blocks hold one less. With two blocks
    // of 5 data and 7 EC codewords, codewords 0 to 7 fill indices 0 to 3 in turn (block 0 gets the
    // even ones), 8 and 9 fill index 4, and the last 14 fill indices 5 to 11.
    int longerBlocksNumDataCodewords = dataBlocks[0].b.length - ecCodewords;
    int shorterBlocksNumDataCodewords = longerBlocksNumDataCodewords - 1;
    int rawCodewordsOffset = 0;
    for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
      for (int j = 0; j < dataBlockCount; j++) {
        dataBlocks[j].b[i] = codewords[rawCodewordsOffset++];
      }
    }
    // Version 24 interleaves only eight longer blocks
    boolean specialVersion = version.a == 24;
    // For that version only the first eight blocks receive the extra data codeword; for every
    // other version all blocks do.
    int numLongerBlocks = specialVersion ? 8 : dataBlockCount;
    for (int j = 0; j < numLongerBlocks; j++) {
      dataBlocks[j].b[shorterBlocksNumDataCodewords] = codewords[rawCodewordsOffset++];
    }
    int blockLength = dataBlocks[0].b.length;
    for (int i = longerBlocksNumDataCodewords; i < blockLength; i++)
    {
      for (int j = 0; j < dataBlockCount; j++)
      {
        // For that version the EC bytes are handed out starting at block 8. Blocks 8 and up store
        // them one index earlier because they have one fewer data codeword.
        int blockIndex = specialVersion ? (j + 8) % dataBlockCount : j;
        int byteIndex = (specialVersion) && (blockIndex > 7) ? i - 1 : i;
        dataBlocks[blockIndex].b[byteIndex] = codewords[rawCodewordsOffset++];
      }
    }
    // Every raw codeword must be consumed exactly once by the three passes above.
    if (rawCodewordsOffset != totalCodewords) {
      throw new IllegalArgumentException();
    }
    // The output size is the total data codeword count of all blocks; EC codewords are not
    // counted.
    int totalBytes = 0;
    for (int i = 0; i < totalBlocks; i++) {
      totalBytes += dataBlocks[i].a;
    }
    byte[] resultBytes = new byte[totalBytes];
    for (int j = 0; j < totalBlocks; j++)
    {
      com.google.zxing.datamatrix.decoder.a_2 dataBlock = dataBlocks[j];
      byte[] blockCodewords = dataBlock.b;
      int numDataCodewords = dataBlock.a;
      int codewordsLength = blockCodewords.length;
      int[] codewordsInts = new int[codewordsLength];
      // Masks to 0 to 255 so signed bytes become field elements; byte -1 becomes 255.
      for (int i = 0; i < codewordsLength; i++) {
        codewordsInts[i] = blockCodewords[i] & 0xFF;
      }
      // Corrects codewordsInts in place, using the block's EC codeword count as the number of
      // check symbols.
      try
      {
        ((ReedSolomonDecoder)this.payload).decode(codewordsInts, blockCodewords.length - numDataCodewords);
      }
      catch (ReedSolomonException e)
      {
        // An uncorrectable block comes out as a checksum failure, not a Reed-Solomon error.
        throw ChecksumException.getChecksumInstance();
      }
      for (int i = 0; i < numDataCodewords; i++) {
        blockCodewords[i] = ((byte)codewordsInts[i]);
      }
      // Data codeword i of block j lands at i*totalBlocks + j, which undoes the interleaving; with
      // 2 blocks, block 1's first byte goes to index 1.
      for (int i = 0; i < numDataCodewords; i++) {
        resultBytes[(i * totalBlocks + j)] = blockCodewords[i];
      }
    }
    // Parses the merged data bytes into the decoded result.
    return DecodedBitStreamParser.a(resultBytes);
  }
  
  @Override
  public final String toString()
  {
    int kind = this.kind;
    Object payload = this.payload;
    // Kind 9 prints the URL payload and kind 12 prints the collected strings, for example "[a=1,
    // b]". Other kinds use the Object default.
    switch (kind)
    {
    case 9: 
      return ((URL)payload).toString();
    case 12: 
      return ((ArrayList)payload).toString();
    default: 
      return super.toString();
    }
  }
  
  /**
   * Needs a Set payload such as the kind-13 LinkedHashSet. The method is synchronized on this
   * instance.
   */
  public final synchronized void unregister(a0_2 entry)
  {
    ((Set)this.payload).remove(entry);
  }
  
  /**
   * Needs a Context payload. Computes the flag overrides once per process and caches them in
   * m4_2.a under the m4_2 class lock, so later calls return the cached value without touching the
   * disk.
   */
  @Override
  public final Object zza()
  {
    Context context = (Context)this.payload;
    Object flagState = x4_2.f;
    zzif overrides;
    synchronized (m4_2.class)
    {
      overrides = m4_2.a;
      if (overrides == null)
      {
        String buildType = Build.TYPE;
        String buildTags = Build.TAGS;
        // Overrides are only honoured on debuggable builds signed with dev or test keys
        if (((!buildType.equals("eng")) && (!buildType.equals("userdebug"))) || ((!buildTags.contains("dev-keys")) && (!buildTags.contains("test-keys"))))
        {
          // Builds other than eng or userdebug, or without dev or test keys, get the empty result
          // and never read the file.
          overrides = zzif.zzc();
        }
        else
        {
          // On API 24 and later the file is looked up in device-protected storage, so it can also
          // be read before the user unlocks the device.
          if ((Build.VERSION.SDK_INT >= 24) && (!context.isDeviceProtectedStorage())) {
            context = context.createDeviceProtectedStorageContext();
          }
          // Disk access is allowed for this thread while the file is read, and the finally block
          // puts back the caller's policy.
          StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
          try
          {
            StrictMode.allowThreadDiskWrites();
            File overridesPath;
            try
            {
              // getDir creates the directory if it is absent. A runtime failure is logged and
              // treated as if no file existed.
              overridesPath = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
            }
            catch (RuntimeException e)
            {
              Log.e("HermeticFileOverrides", "no data dir", e);
              overridesPath = null;
            }
            zzif overridesFile;
            if ((overridesPath != null) && (overridesPath.exists())) {
              overridesFile = zzif.zzd(overridesPath);
            } else {
              overridesFile = zzif.zzc();
            }
            // A missing file or a failed lookup yields the empty result, which is still cached.
            if (!overridesFile.zzb())
            {
              overrides = zzif.zzc();
            }
            else
            {
              File file = (File)overridesFile.zza();
              try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file))))
              {
                // Maps each package name to its own flag-name-to-value map.
                ArrayMap flags = new ArrayMap();
                HashMap decodedValues = new HashMap();
                String line;
                // Each line holds: <package> <flag name> <value>, the last two URI-encoded
                while ((line = reader.readLine()) != null)
                {
                  // The split limit of 3 keeps any spaces inside the value; lines with fewer parts
                  // are logged and skipped.
                  String[] parts = line.split(" ", 3);
                  if (parts.length != 3)
                  {
                    Log.e("HermeticFileOverrides", "Invalid: " + line);
                    continue;
                  }
                  String packageName = new String(parts[0]);
                  String flagName = Uri.decode(new String(parts[1]));
                  // Caches decoded values by raw text, so a value repeated across lines is decoded
                  // once; decoded values of 1024 characters or more are generally left out of the
                  // cache.
                  String value = (String)decodedValues.get(parts[2]);
                  if (value == null)
                  {
                    String rawValue = new String(parts[2]);
                    value = Uri.decode(rawValue);
                    if ((value.length() < 1024) || (value == rawValue)) {
                      decodedValues.put(rawValue, value);
                    }
                  }
                  // If a flag appears twice for the same package, the later line wins.
                  if (!flags.containsKey(packageName)) {
                    flags.put(packageName, new ArrayMap());
                  }
                  ((ArrayMap)flags.getOrDefault(packageName, null)).put(flagName, value);
                }
                Log.i("HermeticFileOverrides", "Parsed " + file.toString());
                overrides = zzif.zzd(new i4_2(flags));
              }
              catch (IOException e)
              {
                // A read failure escapes before the assignment to m4_2.a, so nothing is cached and
                // the next call tries again.
                throw new RuntimeException(e);
              }
            }
          }
          finally
          {
            StrictMode.setThreadPolicy(policy);
          }
        }
        m4_2.a = overrides;
      }
    }
    return overrides;
  }
  
  /**
   * Needs the file payload from the FileStore constructor. Returns null if the file is missing or
   * cannot be read or parsed as JSON, logging instead of throwing.
   */
  public final JSONObject readCachedSettings()
  {
    JSONObject settings = null;
    FileInputStream stream = null;
    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
      Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
    }
    try
    {
      File file = (File)this.payload;
      if (file.exists())
      {
        stream = new FileInputStream(file);
        String json = CommonUtils.l(stream);
        settings = new JSONObject(json);
      }
      else if (Log.isLoggable("FirebaseCrashlytics", 2))
      {
        Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
      }
    }
    catch (Exception e)
    {
      Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
    }
    finally
    {
      // Runs on every path; the stream is still null when the file did not exist.
      CommonUtils.a(stream, "Error while closing settings cache file.");
    }
    return settings;
  }
  
  @Override
  public final void d(String message)
  {
    // Turns the error text into a Status and passes it to the bb_2 payload's c method.
    Status status = StatusMapper.fromError(message);
    ((bb_2)this.payload).c(status);
  }
  
  @Override
  public final void onRefreshFailure(Exception exception)
  {
    // Only network failures are rescheduled; any other exception is ignored here.
    if ((exception instanceof FirebaseNetworkException))
    {
      Logger logger = TokenRefresher.logger;
      logger.log("Failure to refresh token; scheduling refresh after failure");
      TokenRefresher refresher = (TokenRefresher)((OtpTimer)this.payload).target;
      // The ladder runs 30, 60, 120, 240, 480, 960 and stays at 960. For example, 60 becomes 120,
      // 960 stays 960, and 45 restarts at 30.
      int delay = (int)refresher.delaySeconds;
      long nextDelay;
      // Back off by doubling the delay, restarting at 30 seconds for unexpected values
      if ((delay != 30) && (delay != 60) && (delay != 120) && (delay != 240) && (delay != 480))
      {
        if (delay != 960) {
          nextDelay = 30L;
        } else {
          nextDelay = 960L;
        }
      }
      else {
        nextDelay = refresher.delaySeconds + refresher.delaySeconds;
      }
      refresher.delaySeconds = nextDelay;
      long now = System.currentTimeMillis();
      // The next refresh time is the new delay in milliseconds added to now; with 120 seconds that
      // is now + 120000.
      refresher.refreshTimeMillis = (refresher.delaySeconds * 1000L + now);
      logger.log(androidx.constraintlayout.core.parser.b_2.g("Scheduling refresh for ", refresher.refreshTimeMillis));
      // Posts the refresh runnable after the same delay on the refresher's handler.
      refresher.handler.postDelayed(refresher.refreshRunnable, refresher.delaySeconds * 1000L);
    }
  }
  
  @Override
  public final void c(mb_2 response)
  {
    // Casts the response to rd_2 and passes its c field to the bb_2 payload's a method.
    rd_2 result = (rd_2)response;
    ((bb_2)this.payload).a(result.c);
  }
  
  @Override
  public final void onResult(SettingsResult result)
  {
    Status status = result.status;
    // Completes the TaskSource payload. Success sets a wrapped result, a status with a non-null f
    // fails with ResolvableApiException, and any other status fails with ApiException.
    if (status.M0()) {
      ((TaskSource)this.payload).setResult(new LocationResultHolder(result));
    } else if (status.f != null) {
      ((TaskSource)this.payload).setException(new ResolvableApiException(status));
    } else {
      ((TaskSource)this.payload).setException(new ApiException(status));
    }
  }
}
