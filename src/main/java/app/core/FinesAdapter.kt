/*
 * A RecyclerView adapter over a fixed list of fines, used both for list rows and, with another
 * layout, for pages. Each holder looks up its views once, when it is created. Binding formats the
 * article through a string resource and shows the punishment block only when there is text for it.
 * One shared click listener is attached to every row when the row is created, so the listener
 * itself cannot tell the rows apart.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.R

/**
 * Rows of KoAP fines: the article, what the fine is given for and its punishment. A row click goes
 * to [listener] with the row view (callers take the position from the RecyclerView). [layoutRes]
 * holds text1, text2, punishmentLayout, image1 and text3, as list_item_of_koap does.
 */
class FinesAdapter @JvmOverloads constructor(
    private val context: Context,
    private val fines: List<Fine>,
    private val listener: View.OnClickListener?,
    private val layoutRes: Int = R.layout.list_item_of_koap
) : RecyclerView.Adapter<FinesAdapter.FineHolder>() {

    /**
     * Every one of these ids must exist in layoutRes, since the properties are declared non-null.
     */
    class FineHolder(view: View) : RecyclerView.ViewHolder(view) {
        val article: TextView = view.findViewById(android.R.id.text1)
        val description: TextView = view.findViewById(android.R.id.text2)
        val punishmentLayout: View = view.findViewById(R.id.punishmentLayout)
        val icon: ImageView = view.findViewById(R.id.image1)
        val punishment: TextView = view.findViewById(R.id.text3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FineHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        if (listener != null) {
            view.setOnClickListener(listener)
        }
        return FineHolder(view)
    }

    override fun onBindViewHolder(holder: FineHolder, position: Int) {
        val fine = fines[position]
        // koap_article_title takes the article as its one argument, e.g. "12.9 ч.2".
        holder.article.text = context.getString(R.string.koap_article_title, fine.article)
        holder.description.text = fine.description
        // Rows are recycled, so both branches set the visibility; without that, a row hidden once
        // would stay hidden when it is reused.
        if (StringUtils.isEmpty(fine.penaltyText)) {
            holder.punishmentLayout.visibility = View.GONE
        } else {
            holder.icon.setImageResource(R.drawable.icon_grey)
            holder.punishment.text = fine.penaltyText
            holder.punishmentLayout.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = fines.size

    fun getFine(position: Int): Fine = fines[position]
}
