/*
 * Makes an engine executor usable wherever a channel messenger is expected.
 */
package dart

interface EngineExecutor : channels.CameraWrapper
