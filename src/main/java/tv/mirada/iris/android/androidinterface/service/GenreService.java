/*
 * Keeps the top genre list and the category list in memory, each backed by a serialized copy under
 * a fixed key, and tracks the version each was last seen at. loadFromDisk restores both copies and
 * asks the updater to fetch any key it could not restore. onModulesUpdated and onDataChanged
 * record new versions, and onModulesUpdated also queues a GenreRefreshTask for each changed
 * module. refreshCategories fetches with the stored category version and replaces and saves the
 * list only on success, while selectGenres answers lookups against whatever genre list is
 * currently held.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.genre.CategoryApiClient;
import tv.mirada.iris.android.androidinterface.comms.genre.GenreApiClient;
import tv.mirada.iris.android.androidinterface.model.CategoryList;
import tv.mirada.iris.android.androidinterface.model.Genre;
import tv.mirada.iris.android.androidinterface.model.GenreList;
import tv.mirada.iris.android.androidinterface.model.Module;

import unnamed.GenreRefreshTask;

public class GenreService extends Service
        implements VersionInfoDataSourceObserver,
        RetrofitService {
    public final Serializer genreListSerializer;
    public final Serializer categoryListSerializer;

    /**
     * Starts as a no-op updater, so updateKey calls made by loadFromDisk before setUpdater runs
     * have no effect.
     */
    public DataSourceUpdater dataSourceUpdater = new NullDataSourceUpdater();

    public final GenreDataSource genreDataSource;
    public final CategoryDataSource categoryDataSource;

    public GenreList genreList;
    public CategoryList categoryList;

    public String genresVersion;
    public String categoriesVersion;

    public GenreService(GenreListSerializer genreListSerializer,
                        CategoryListSerializer categoryListSerializer,
                        GenreApiClient genreDataSource,
                        CategoryApiClient categoryDataSource) {
        super("GenreService", 0);
        this.genreListSerializer = genreListSerializer;
        this.categoryListSerializer = categoryListSerializer;
        this.genreDataSource = genreDataSource;
        this.categoryDataSource = categoryDataSource;
    }

    @Override
    public final void clearData() {
        // Versions are dropped along with the lists, so a later refreshCategories passes null as
        // the old version.
        genreList = null;
        categoryList = null;
        genresVersion = null;
        categoriesVersion = null;

        // These are the same keys loadFromDisk reads, so a loadFromDisk after clearing finds
        // nothing and requests both keys from the updater.
        genreListSerializer.delete("GenreService.topgenres");
        categoryListSerializer.delete("GenreService.allcategories");
    }

    @Override
    public final void setUpdater(VersionInfoService dataSourceUpdater) {
        this.dataSourceUpdater = dataSourceUpdater;
    }

    @Override
    public final void onDataChanged(String key, String version) {
        // Only the two keys returned by getSubscribedKeys are recorded; any other key is ignored.
        if (key.equals("genres")) {
            genresVersion = version;
        } else if (key.equals("categories")) {
            categoriesVersion = version;
        }
    }

    @Override
    public final void setBaseUrl(String url) {
        genreDataSource.setBaseUrl(url);
        categoryDataSource.setBaseUrl(url);
    }

    @Override
    public final Set getSubscribedKeys() {
        // A new set is built on every call, so a caller that changes it does not affect this
        // service.
        Set keys = new HashSet(2);
        Collections.addAll(keys, "genres", "categories");
        return keys;
    }

    @Override
    public final void loadFromDisk() {
        genreList = (GenreList)genreListSerializer.load("GenreService.topgenres");
        categoryList = (CategoryList)categoryListSerializer.load("GenreService.allcategories");

        // When nothing comes back for a key, the updater is asked to fetch that key; a list that
        // did load is kept whatever its version.
        if (genreList == null) {
            dataSourceUpdater.updateKey("genres");
        }
        if (categoryList == null) {
            dataSourceUpdater.updateKey("categories");
        }
    }

    @Override
    public final void onModulesUpdated(Map modules) {
        Module genreModule = (Module)modules.get("genres");
        // The version is stored before the task is queued. The last argument passed to
        // GenreRefreshTask is 0 for the genre module and 1 for the category module below.
        if (genreModule != null) {
            genresVersion = genreModule.version;
            AndroidIrisInterface.backgroundTasksService.execute(new GenreRefreshTask(this, genreModule, 0));
        }

        Module categoryModule = (Module)modules.get("categories");
        if (categoryModule != null) {
            categoriesVersion = categoryModule.version;
            AndroidIrisInterface.backgroundTasksService.execute(new GenreRefreshTask(this, categoryModule, 1));
        }

    }

    public final Result refreshCategories() {
        // The current category version is sent as the old version; on failure the list and its
        // saved copy stay unchanged and the failed Result is still returned to the caller.
        Result refreshResult = categoryDataSource.fetchCategories(categoriesVersion);
        if (refreshResult.isSuccess()) {
            categoryList = (CategoryList) refreshResult.data;
            categoryListSerializer.save(categoryList, "GenreService.allcategories");
        }
        return refreshResult;
    }

    /**
     * Returns an empty GenreList when no genre list is loaded or genreIds is null. Example: ids
     * ["a", "x", "a"] where only "a" is found give a one-genre list, because the unknown id is
     * skipped and the repeated id adds a genre already in the set.
     */
    public final GenreList selectGenres(List genreIds) {
        // A TreeSet keeps the result in the genres' natural order and ignores a genre that
        // compares equal to one already added.
        Set genres = new TreeSet();

        try {
            final GenreList gl;
            // Reading genreList once into gl keeps the whole loop on one list, even if clearData
            // nulls the field meanwhile.
            if ((gl = genreList) != null && genreIds != null) {
                int size = genreIds.size();
                for (int i = 0; i < size; ++i) {
                    String genreId = (String) genreIds.get(i);
                    Genre genre = null;
                    // Search every top-level genre for the requested id
                    if (genreId != null && gl.genres != null) {
                        // findById is asked of each top-level genre in turn and the first match
                        // wins, so an id found under two top-level genres resolves to the one
                        // iterated first.
                        for (Genre candidate : (Set<Genre>) gl.genres) {
                            if (candidate != null) {
                                genre = candidate.findById(genreId);
                                if (genre != null) {
                                    break;
                                }
                            }
                        }
                    }
                    if (genre != null) {
                        genres.add(genre);
                    }
                }
            }
        } catch (Exception ex) {
            // Continue with the genres collected so far
            ex.printStackTrace();
        }

        return new GenreList(genres);
    }

    /**
     * Both data sources receive the previously known version of their data with every fetch.
     */
    public interface CategoryDataSource extends RetrofitService {
        Result fetchCategories(String oldVer);
    }
    public interface GenreDataSource extends RetrofitService {
        Result fetchGenres(String oldVer);
    }
}
