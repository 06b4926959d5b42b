/*
 * Declares empty frame and resolution types with no state.
 */
package media

class FrameData

class ResolutionInfo
