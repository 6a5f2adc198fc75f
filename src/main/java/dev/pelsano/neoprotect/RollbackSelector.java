/*
 * Pairs a scope with a direction taken from a leading sign. The same choice is offered both as an
 * action-type test and as the code list that queryRollback places in its IN clause.
 */
package dev.pelsano.neoprotect;

import java.util.Locale;

public record RollbackSelector(RollbackScope scope, RollbackDirection direction) {

    public boolean includes(ActionType actionType) {
        if (!scope.includes(actionType)) {
            return false;
        }

        return switch (direction) {
            case BOTH -> true;
            case PLUS -> actionType == ActionType.BLOCK_PLACE || actionType == ActionType.CONTAINER_ADD;
            case MINUS -> actionType == ActionType.BLOCK_BREAK || actionType == ActionType.CONTAINER_TAKE;
        };
    }

    /**
     * Direction narrows the scope's codes: "+both" gives "1, 4", "-containers" gives "5", and no
     * sign keeps the scope's full list.
     */
    public String actionSqlFilter() {
        return switch (direction) {
            case BOTH -> scope.actionSqlFilter();
            case PLUS -> switch (scope) {
                case BLOCKS -> "1";
                case CONTAINERS -> "4";
                case BOTH -> "1, 4";
            };
            case MINUS -> switch (scope) {
                case BLOCKS -> "2";
                case CONTAINERS -> "5";
                case BOTH -> "2, 5";
            };
        };
    }

    /**
     * Trims only before the sign is taken, so "+ blocks" leaves " blocks" and fails, as does "+"
     * alone; a null raw counts as missing.
     */
    public static RollbackSelector parse(String raw) {
        String value = raw == null ? "" : raw.trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Missing rollback selector");
        }

        RollbackDirection direction = RollbackDirection.BOTH;
        char first = value.charAt(0);
        if (first == '+') {
            direction = RollbackDirection.PLUS;
            value = value.substring(1);
        } else if (first == '-') {
            direction = RollbackDirection.MINUS;
            value = value.substring(1);
        }

        value = value.toLowerCase(Locale.ROOT);
        RollbackScope scope = RollbackScope.parse(value);
        return new RollbackSelector(scope, direction);
    }
}
