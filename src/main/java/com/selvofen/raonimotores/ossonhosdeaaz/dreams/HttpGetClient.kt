/*
 * Performs a blocking HTTP GET and returns the response body as a single string. fetch builds the
 * query string with toQueryString and appends it to the URL. It then opens the connection and
 * reads every line of the body. An exception while connecting or reading is printed, and the
 * string "fail" is returned instead of being thrown.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.dreams

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object HttpGetClient {

    /**
     * Joins URL-encoded key=value pairs with "&", in the map's iteration order; for example, a key
     * a with value "x y" becomes "a=x+y".
     */
    private fun toQueryString(map: HashMap<String, String>?): String {
        val result = StringBuilder()
        var first = true
        for ((key, value) in map!!) {
            if (first) {
                first = false
            } else {
                result.append("&")
            }
            result.append(URLEncoder.encode(key, "UTF-8"))
            result.append("=")
            result.append(URLEncoder.encode(value, "UTF-8"))
        }
        return result.toString()
    }

    fun fetch(reqURL:String, map: HashMap<String, String>?):String {

        // This value is returned when connecting or reading fails.
        var result = "fail"
        var mapend = toQueryString(map)
        // The "?" is always appended, so an empty map gives a URL ending in "?". This line runs
        // outside the try blocks, so a malformed URL throws to the caller.
        var url = URL(reqURL+"?"+mapend)
        var bufferedReader:BufferedReader
        try {
            //opening the connection to the given url
            var conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            bufferedReader= BufferedReader(InputStreamReader(conn.inputStream))
        }catch (e :Exception) {
            e.printStackTrace()
            return result
        }
        try {
            // readLine strips line terminators and the lines are appended directly, so a body of
            // "a\nb" comes back as "ab".
            bufferedReader.use{
                val response = StringBuffer()
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    response.append(line)
                    line = bufferedReader.readLine()
                }
                bufferedReader.close()
                result = response.toString()
            }
        }catch (e:Exception) {
            e.printStackTrace()
        }
        return result

    }
}
