/*
 * Stores a ChannelList in SecureDataStorage as one pipe-delimited string and parses that string
 * back on load. The fields are id, name, label, type, comma-joined channel ids and lastModified
 * millis. Null fields are written as the literal text null and turned back into null on load. save
 * and delete always report true.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.util.SecureDataStorage

class ChannelListSecureSerializer: Serializer<ChannelList> {
    val storage: SecureDataStorage = AndroidIrisInterface.secureStorage
    override val version = 0

    override fun save(data: ChannelList?, cacheFileName: String): Boolean {

        // data must be non-null here, because the !! throws on a null argument.
        val channelIds : String = data!!.channelIds.joinToString(",")
        // Example: id x, name null, label L, type T, ids [a,b] and no date give
        // x|null|L|T|a,b|null.
        val str = "${data.id}|${data.name}|${data.label}|${data.type}|"+
                "$channelIds|${data.lastModified?.time}"

        storage.store(str, cacheFileName)
        return true
    }

    override fun load(cacheFileName: String): ChannelList? {
        var channelList:ChannelList? = null
        // If nothing is stored under cacheFileName, load returns null.
        storage.retrieve(cacheFileName)?.let {
            val content = it.split("|")
            val id = if(content[0]=="null") null else content[0]
            val name =  if(content[1]=="null") null else content[1]
            val label =  if(content[2]=="null") null else content[2]
            val type =  if(content[3]=="null") null else content[3]
            // An empty ids field yields an empty list rather than a list holding one empty string.
            val ids = if (content[4].isEmpty()) emptyList<String>() else content[4].split(",")
            var lastModified: Date? = null
            // lastModified is set only when the sixth field is not the text null and parses to a
            // positive millisecond count.
            content[5]?.let{
                if(it != "null"){
                    val millis = it.toLong()
                    if(millis>0){
                        lastModified = Date(millis)
                    }
                }
            }
            channelList = ChannelList(id, name, label, type, ids, lastModified)
        }
        return channelList
    }

    override fun delete(cacheFileName: String): Boolean {
        storage.remove(cacheFileName)
        return true
    }
}
