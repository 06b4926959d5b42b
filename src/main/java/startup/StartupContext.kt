/*
 * Holds the report controller as one field.
 */
package startup

import crashreports.ReportController

class StartupContext(@JvmField val controller: ReportController)
