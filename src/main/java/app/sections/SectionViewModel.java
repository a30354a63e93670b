/*
 * Holds a section number as live data and derives display text from it: whenever sectionNumber
 * changes, observers of text get "Icons will go in this section: " followed by the number, so 2
 * gives "Icons will go in this section: 2".
 */
package app.sections;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

public class SectionViewModel extends ViewModel {

    public MutableLiveData<Integer> sectionNumber;
    public LiveData<String> text;

    public SectionViewModel() {
        sectionNumber = new MutableLiveData<>();
        Function1<Integer, String> mapFunction = new Function1<Integer, String>() {
            @Override
            public String invoke(Integer input) {
                return "Icons will go in this section: " + input;
            }
        };
        // text follows sectionNumber through mapFunction
        text = Transformations.map(sectionNumber, mapFunction);
    }

}
