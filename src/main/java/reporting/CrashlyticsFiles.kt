/*
 * Holds the files directory as one field.
 */
package reporting

import java.io.File

class CrashlyticsFiles(@JvmField val filesDir: File)
