// Stands in for androidx.databinding.DataBinderMapperImpl, the merged mapper that the data binding
// build step generates for the app (AndroidX data binding, not served by any registry). It adds the
// app's mapper, whose dependencies bring in the UAL module's mapper. The mappers are loaded by name
// so that this stand-in compiles while those first-commit files are still out of the build.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {

    private static final String[] MAPPERS = {
            "com.brivono.lenel.omc.DataBinderMapperImpl",
            "com.elvador.ualframework.DataBinderMapperImpl",
    };

    DataBinderMapperImpl() {
        for (String name : MAPPERS) {
            try {
                addMapper((DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                // that mapper is not built: its layouts get no binding
            }
        }
    }
}
