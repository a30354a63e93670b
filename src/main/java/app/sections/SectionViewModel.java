package app.sections;

import androidx.lifecycle.LiveData;

import b.q.a0;
import b.q.b0;
import b.q.p;
import b.q.r;

public class SectionViewModel extends b0 {

    public r<Integer> sectionNumber;
    public LiveData<String> text;

    public SectionViewModel() {
        r numberSource = new r<>();
        sectionNumber = numberSource;
        b.c.a.c.a_2 mapFunction = new b.c.a.c.a_2() {
            @Override
            public Object e(Object input) {
                // Each number set on sectionNumber reaches text as this label; 3 gives "Icons will
                // go in this section: 3".
                return "Icons will go in this section: " + (Integer) input;
            }
        };
        // text follows sectionNumber through mapFunction
        p mediator = new p<>();
        a0 mapObserver = new a0(mediator, mapFunction);
        p.a_2 source = new p.a_2<>(numberSource, mapObserver);
        p.a_2 existing = (p.a_2) mediator.l.k(numberSource, source);
        // A source may be added only once per observer; adding it again with another observer
        // throws.
        if (existing != null && existing.b != mapObserver) {
            throw new IllegalArgumentException("This source was already added with the different observer");
        }
        if (existing == null && mediator.d > 0) {
            numberSource.e(source);
        }
        text = mediator;
    }

}
