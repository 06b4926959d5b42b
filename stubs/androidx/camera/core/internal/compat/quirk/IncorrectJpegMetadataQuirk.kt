// Stand-in for the camera library's quirk of devices that put bytes before the JPEG start.
package androidx.camera.core.internal.compat.quirk

import camera.DeviceQuirk

class IncorrectJpegMetadataQuirk : DeviceQuirk
