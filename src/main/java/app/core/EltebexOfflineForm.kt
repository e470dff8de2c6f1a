/*
 * Holds an offline form submission: client name and email, a topic, a message and an ordered list
 * of nested Field entries, each with a key, title and value. Both classes hand-write value
 * equality, hashing and toString over every property, so two forms compare by content. The fields
 * comparison relies on Field's own equals.
 */
package app.core

internal class EltebexOfflineForm(val clientName: String,
                                  val clientEmail: String,
                                  val topic: String,
                                  val fields: List<Field>,
                                  val message: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EltebexOfflineForm) return false

        if (clientName != other.clientName) return false
        if (clientEmail != other.clientEmail) return false
        if (topic != other.topic) return false
        // List equality checks element by element in order, so the same fields in a different
        // order make the two forms unequal.
        if (fields != other.fields) return false
        if (message != other.message) return false

        return true
    }

    /**
     * Mixes the same five properties as equals, in the same order, so any two equal forms produce
     * the same hash.
     */
    override fun hashCode(): Int {
        var result = clientName.hashCode()
        result = 31 * result + clientEmail.hashCode()
        result = 31 * result + topic.hashCode()
        result = 31 * result + fields.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "EltebexOfflineForm(" +
                "clientName=$clientName, " +
                "clientEmail=$clientEmail, " +
                "topic=$topic, " +
                "fields=$fields, " +
                "message=$message)"
    }

    /**
     * Compared and hashed by all three strings, so two fields with the same key but different
     * titles or values are distinct.
     */
    internal class Field(val key: String,
                         val title: String,
                         val value: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Field) return false

            if (key != other.key) return false
            if (title != other.title) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = key.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + value.hashCode()
            return result
        }

        override fun toString(): String {
            return "Field(" +
                    "key=$key, " +
                    "title=$title, " +
                    "value=$value)"
        }

    }

}
