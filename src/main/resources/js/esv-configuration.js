// The client of the variables REST resource: adds, removes and saves the rows of the variables
// table, and saves a setting as soon as it changes. A refusal shows the message the server sends.
(function () {
    var REST = '/rest/esv/1.0/space-variables';
    var message = document.getElementById('esv-message');

    function answer(response) {
        if (response.status === 403) {
            return response.json().then(function (refusal) {
                message.innerHTML = refusal.html;
            });
        }
        message.textContent = response.ok ? 'Saved.' : 'Could not save.';
    }

    function post(path, data) {
        return fetch(REST + path, {
            method: 'POST',
            headers: {'Content-Type': 'application/json'},
            body: JSON.stringify(data)
        }).then(answer);
    }

    var table = document.getElementById('esv-variables');
    if (table) {
        var rows = table.tBodies[0];
        var spaceKey = table.getAttribute('data-space-key');

        document.getElementById('esv-add').addEventListener('click', function () {
            var last = rows.lastElementChild;
            var id = last ? Number(last.getAttribute('data-index')) + 1 : 1;
            fetch(REST + '/variable/create/' + encodeURIComponent(spaceKey || 'global') + '/' + id)
                .then(function (response) { return response.json(); })
                .then(function (created) { rows.insertAdjacentHTML('beforeend', created.html); });
        });

        table.addEventListener('click', function (event) {
            if (event.target.classList.contains('esv-remove')) {
                event.target.closest('tr').remove();
            }
        });

        document.getElementById('esv-save').addEventListener('click', function () {
            var variables = Array.prototype.map.call(rows.rows, function (row) {
                return {
                    key: row.querySelector('.esv-key').value,
                    value: row.querySelector('.esv-value').value,
                    type: row.querySelector('.esv-type').value
                };
            });
            post('/variable/save?spaceKey=' + encodeURIComponent(spaceKey), {variables: variables});
        });
    }

    var settings = document.getElementById('esv-settings');
    if (settings) {
        settings.addEventListener('change', function () {
            post('/configuration/save', {settings: {
                useMarker: settings.elements.useMarker.checked,
                marker: settings.elements.marker.value,
                silentPageUpdate: settings.elements.silentPageUpdate.checked,
                useVariableHistory: settings.elements.useVariableHistory.checked
            }});
        });
    }
})();
