// Stand-in for the evriro.gsqlparser library, which no registry serves: one parsed statement, printed back
// by JSqlParser in its normalized form.
package evriro.gsqlparser;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.common.hash.Hashing;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.TablesNamesFinder;

public class TStatement {
    private final Statement statement;

    TStatement(Statement statement) {
        this.statement = statement;
    }

    public String asCanonical() {
        if (TBaseType.as_canonical_f_decrypt_replace_password) {
            new TablesNamesFinder<Void>() {
                @Override
                @SuppressWarnings("unchecked")
                public <S> Void visit(Function function, S context) {
                    Integer position = TBaseType.cryptFunctions.get(function.getName().toLowerCase());
                    List<Expression> parameters = (List<Expression>) function.getParameters();
                    if (position != null && parameters != null && position <= parameters.size()) {
                        parameters.set(position - 1, new StringValue("***"));
                    }
                    return super.visit(function, context);
                }
            }.getTablesOrOtherSources(statement);
        }
        return statement.toString();
    }

    @SuppressWarnings("deprecation")
    public String getMd5() {
        return Hashing.md5().hashString(asCanonical(), StandardCharsets.UTF_8).toString();
    }
}
