package app.core

import androidx.lifecycle.MutableLiveData
import org.fenromex.data.items.doc_info.DocInfoFinesList

/**
 * The documents' fines lists that FinesHelper keeps (FinesHelper.finesData / finesHolder):
 * observers get the whole list again after each change.
 */
class ObservableFinesList : MutableLiveData<ArrayList<DocInfoFinesList>>()
