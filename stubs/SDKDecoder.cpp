// Stand-in for the scanner SDK's native decoder library SDKDecoder, which is not to be had.
// Written from CEngine's native calls: Init takes the engine's symbology mask, Decode reads an
// 8-bit luminance frame (width x height, rows one after another, as CameraController copies it)
// with Debian's zxing-cpp, and GetSymbolType reports the symbology in the engine's own codes.
#define ZX_USE_UTF8
#include <jni.h>
#include "ReadBarcode.h"

static int enabledMask = 0;   // Init's mask: QR 1, DataMatrix 2, EAN-8 4, EAN-13 8, EAN-128 0x10, Code 39 0x20, PDF417 0x40
static int symbolType = 0;    // engine codes: 1 QR, 2 DataMatrix, 4 EAN-8, 5 EAN-13, 6 EAN-128, 7 Code 39, 8 PDF417

static const struct { int maskBit; ZXing::BarcodeFormat format; int type; } symbologies[] = {
    {0x01, ZXing::BarcodeFormat::QRCode, 1},
    {0x02, ZXing::BarcodeFormat::DataMatrix, 2},
    {0x04, ZXing::BarcodeFormat::EAN8, 4},
    {0x08, ZXing::BarcodeFormat::EAN13, 5},
    {0x10, ZXing::BarcodeFormat::Code128, 6},
    {0x20, ZXing::BarcodeFormat::Code39, 7},
    {0x40, ZXing::BarcodeFormat::PDF417, 8},
};

extern "C" {

JNIEXPORT void JNICALL Java_com_welvavik_products_inigma_1sdk_SDK_Core_CEngine_Init(JNIEnv*, jobject, jint mask)
{
    enabledMask = mask;
    symbolType = 0;
}

JNIEXPORT void JNICALL Java_com_welvavik_products_inigma_1sdk_SDK_Core_CEngine_UnInit(JNIEnv*, jobject)
{
    enabledMask = 0;
}

// symbolMask and qrMode are the engine's own tuning; the symbologies come from Init's mask.
JNIEXPORT jstring JNICALL Java_com_welvavik_products_inigma_1sdk_SDK_Core_CEngine_Decode(
    JNIEnv* env, jobject, jbyteArray frame, jint width, jint height, jint, jint)
{
    symbolType = 0;
    ZXing::BarcodeFormats formats;
    for (const auto& s : symbologies)
        if (enabledMask & s.maskBit) formats |= s.format;
    if (frame == nullptr || formats.empty() || width <= 0 || height <= 0
        || env->GetArrayLength(frame) < width * height)
        return nullptr;

    jbyte* pixels = env->GetByteArrayElements(frame, nullptr);
    ZXing::DecodeHints hints;
    hints.setFormats(formats);
    hints.setTryHarder(true);
    ZXing::Result result = ZXing::ReadBarcode(
        ZXing::ImageView(reinterpret_cast<const uint8_t*>(pixels), width, height, ZXing::ImageFormat::Lum), hints);
    env->ReleaseByteArrayElements(frame, pixels, JNI_ABORT);
    if (!result.isValid())
        return nullptr;

    for (const auto& s : symbologies)
        if (result.format() == s.format) symbolType = s.type;
    return env->NewStringUTF(result.text().c_str());
}

JNIEXPORT jint JNICALL Java_com_welvavik_products_inigma_1sdk_SDK_Core_CEngine_GetSymbolType(JNIEnv*, jobject)
{
    return symbolType;
}

JNIEXPORT jint JNICALL Java_com_welvavik_products_inigma_1sdk_SDK_Core_CEngine_GetSymbolVersion(JNIEnv*, jobject)
{
    return 0;
}

}
