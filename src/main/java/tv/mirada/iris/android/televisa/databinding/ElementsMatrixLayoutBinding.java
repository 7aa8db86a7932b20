package tv.mirada.iris.android.televisa.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of elements_matrix_layout that the matrix uses: its error page (the included
 * components_error_page) and its grid. The matrix view looks them up itself and builds this
 * binding from them.
 */
public final class ElementsMatrixLayoutBinding {
    @NonNull
    public final ComponentsErrorPageBinding componentsErrorPage;

    @NonNull
    public final RecyclerView matrixGridView;

    public ElementsMatrixLayoutBinding(@NonNull ComponentsErrorPageBinding componentsErrorPage,
            @NonNull RecyclerView matrixGridView) {
        this.componentsErrorPage = componentsErrorPage;
        this.matrixGridView = matrixGridView;
    }
}
