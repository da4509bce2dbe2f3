/*
 * Collects device identifiers and picks camera settings for known handsets. The constructor reads
 * the device and subscriber ids from TelephonyManager. It then runs detectDeviceQuirks on the
 * build model, device, display and product names in turn, stopping at the first one that reports a
 * match. Each run overwrites model, the static deviceModel and the deviceType, compatMode and
 * needsFix results, so the values left behind are those of the last name tried. The other public
 * fields hold capture settings and negative error codes with fixed starting values.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo
{
    // android static info
    static public String deviceModel = null;
    /**
     * Static, so each new DeviceInfo overwrites the id seen through every instance.
     */
    static public String deviceId = null;

    public String model = null;
    public String manufacturer = null;
    
    // android instance info
    public Locale locale = null;
    public String subscriberId = null;
    public Rect screenBounds = null;
    
    final public String tag = null;
    public boolean previewEnabled = true;
    public boolean captureEnabled = false;
    public  String captureUrl = "capture://" + "video";
    final public String previewMode = "PREVIEW_CUTS_REAL_IMAGE";
    final public String captureMode = "PREVIEW_CUTS_REAL_IMAGE";
    final public int maxRetries = 2;
    public String lastError = null;
    
    public int errorInit = -6;
    public int errorCapture = -7;
    public int errorTimeout = -11;
    public int errorCancel = -8;
    
    public int retryCount = 0;
    public boolean useFrontCamera = false;
    public boolean autoFocus = true;
    public final int bufferCount = 4;

    public boolean enabled = true;
    public int deviceType = 0;
    public boolean lowMemory = false;
    public boolean needsFix = false;
    public boolean compatMode = false;

    DeviceInfo(Activity activity)
    {
        screenBounds = new Rect(0, 0, 0, 0);
        // Reading the ids needs the phone-state permission; any failure, including a missing
        // telephony service, is printed and the ids keep whatever they held before.
        try
        {
            {
                TelephonyManager telephony_manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

                deviceId = telephony_manager.getDeviceId();
                subscriberId = telephony_manager.getSubscriberId();
            }
        }
        catch (Throwable e36)
        {
            System.out.println(new StringBuffer().append(e36.toString()).toString());
        }
        // try each build identifier until one matches a known device
        if (!detectDeviceQuirks(Build.MODEL, Build.MANUFACTURER))
            if (!detectDeviceQuirks(Build.DEVICE, Build.MANUFACTURER))
                if (!detectDeviceQuirks(Build.DISPLAY, Build.MANUFACTURER))
                    detectDeviceQuirks(Build.PRODUCT, Build.MANUFACTURER);
    }

    /**
     * Returns true only when a handled handset is recognised. Name and maker are trimmed and
     * upper-cased first, so case and surrounding spaces don't matter. The maker is the same
     * Build.MANUFACTURER on every call, so maker-only rules answer the same way for each name the
     * constructor tries.
     */
    boolean detectDeviceQuirks(String modelName, String maker)
    {
        boolean flag = CameraView.debug;
        boolean matched = false;
        try
        {
            model = modelName;
            {
                deviceModel = model;

                maker = maker.trim();
                maker = maker.toUpperCase();
                modelName = modelName.trim();
                modelName = modelName.toUpperCase();
                // These are the defaults for an unrecognised device, type 2 without compatibility
                // mode; the branches below override them.
                deviceType = 2;
                compatMode = false;
                // With CameraView.debug off, each decided branch breaks out of this block, which
                // skips the remaining maker checks and the final reset to defaults at the Toshiba
                // else.
                detect:
                {
                    if ((modelName.startsWith("HTC")) || (maker.startsWith("HTC")))
                    {
                        if (( (modelName.endsWith("SAPPHIRE")) || (modelName.endsWith("GDDJ-09")) ))
                        {
                            compatMode = true;
                            deviceType = 0;
                            matched = true;
                        }
                        else
                        {
                            matched = false;
                        }
                        // Example: an HTC model ending in BRAVO gets type 0 without compatibility
                        // and a match. An HTC SAPPHIRE keeps type 0 with compatibility and a
                        // match, because this test then breaks out. Any other HTC breaks out
                        // unmatched with the defaults.
                        if (!( (modelName.endsWith("BRAVO")) || (modelName.endsWith("DESIRE")) || (modelName.endsWith("BUZZ")) || (modelName.endsWith("WILDFIRE")) || (modelName.endsWith("LEGEND")) ))
                        {
                            break detect;
                        }
                        compatMode = false;
                        deviceType = 0;
                        matched = true;
                        if (!flag) break detect;
                    }
                    else
                    {
                        matched = false;
                    }
                    if ((modelName.startsWith("SAMSUNG")) || (maker.startsWith("SAMSUNG")))
                    {
                        // Example: model GT-I9000 by samsung on SDK level 7 passes the HTC test as
                        // unmatched, lands here, keeps type 2 and matches; below level 8 needsFix
                        // becomes true and the constructor stops at this name. GT-I5503 gets type
                        // 0 with compatibility; other Samsung models break out unmatched.
                        if (modelName.startsWith("GT-I9000"))
                        {
                            compatMode = false;
                            deviceType = 2;
                            matched = true;
                            if (!flag) break detect;
                        }
                        if (!modelName.startsWith("GT-I5503"))
                        {
                            break detect;
                        }
                        compatMode = true;
                        deviceType = 0;
                        matched = true;
                        if (!flag) break detect;
                    }
                    if ((modelName.startsWith("SONYERICSSON")) || (maker.startsWith("SONYERICSSON")) ||
                        (modelName.startsWith("SONY ERICSSON")) || (maker.startsWith("SONY ERICSSON")))
                    {
                        // These two models also get auto focus turned off, and no call of this
                        // method ever sets autoFocus back to true.
                        if ((modelName.startsWith("U20A")) || (modelName.startsWith("X10 MINI")))
                        {
                            autoFocus = false;
                            deviceType = 0;
                            compatMode = true;
                            matched = true;
                            if (!flag) break detect;
                        }
                        // The X10A rule, type 1 with compatibility, applies only below SDK level
                        // 5; from level 5 on an X10A breaks out unmatched with the defaults.
                        if (!( (modelName.startsWith("X10A")) || (modelName.endsWith("X10A")) ) || (Build.VERSION.SDK_INT >= 5))
                        {
                            break detect;
                        }
                        deviceType = 1;
                        compatMode = true;
                        matched = true;
                        if (!flag) break detect;
                    }
                    if ((modelName.startsWith("MOTOROLA")) || (maker.startsWith("MOTOROLA")))
                    {
                        compatMode = false;
                        deviceType = 2;
                        matched = true;
                        if (!flag) break detect;
                    }
                    if ((modelName.startsWith("LG")) || (maker.startsWith("LG")))
                    {
                        // Only GT540, found at the start of the model or the end of the maker,
                        // gets type 0 with compatibility; other LG models break out unmatched.
                        if (!( (modelName.startsWith("GT540")) || (maker.endsWith("GT540")) ))
                        {
                            break detect;
                        }
                        deviceType = 0;
                        compatMode = true;
                        matched = true;
                        if (!flag) break detect;
                    }
                    if ((modelName.startsWith("ZTE")) || (maker.startsWith("ZTE")))
                    {
                        if (!( (modelName.startsWith("MOONCAKE")) || (maker.endsWith("MOONCAKE")) || 
                               (modelName.startsWith("T3020")) || (maker.endsWith("T3020")) ))
                        {
                            break detect;
                        }
                        deviceType = 0;
                        compatMode = true;
                        matched = true;
                        if (!flag) break detect;
                    }
                    // Sharp devices get type 0 with compatibility but are not marked as matched,
                    // so the constructor still goes on to the next build name.
                    if ((modelName.startsWith("SHARP")) || (maker.startsWith("SHARP")))
                    {
                        deviceType = 0;
                        compatMode = true;
                        if (!flag) break detect;
                    }
                    // With CameraView.debug off, Toshiba devices leave the block with type 0,
                    // compatibility and no match; any device reaching this point that is not
                    // Toshiba gets the defaults back in the else.
                    if ((modelName.startsWith("TOSHIBA")) || (maker.startsWith("TOSHIBA")))
                    {
                        deviceType = 0;
                        compatMode = true;
                        if (flag)
                        {
                            compatMode = false;
                            deviceType = 2;
                        }
                    }
                    else
                    {
                        compatMode = false;
                        deviceType = 2;
                    }
                }
                // From SDK level 8 on, the per-device choice is dropped: type 2, no compatibility
                // and needsFix false. With CameraView.debug off the method returns here, still
                // reporting matched as computed above.
                if (Build.VERSION.SDK_INT >= 8)
                {
                    deviceType = 2;
                    compatMode = false;
                    needsFix = false;
                    if (!flag) return matched;
                }

                // With CameraView.debug off this is reached only below SDK level 8, so needsFix
                // ends up true exactly on those older levels.
                needsFix = true;
            }
        }
        catch (Throwable e)
        {
            // Any exception, such as a null build string reaching trim, is printed, and matched is
            // returned as it stood when the exception was thrown.
            System.out.println("MyDevice: " + e);
        }
        return matched;
    }
}
